/*
 * Implements the connector lookups by passing each call to the inherited select or list helper,
 * with a statement id and the caller's map. Single-object lookups go through select and list
 * lookups go through list. Each result is cast to the declared value type. No state is kept here;
 * every method is a direct pass-through.
 */
package com.lanratra.mink.miaps.connector.base;

import com.lanratra.mink.dao.ibatis.MiapsServerAbstractDAO;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorConf;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorItem;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorItemExt;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorParam;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorTemplate;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean under this explicit name, so any component that looks the
 * bean up or qualifies it by name must use this exact string.
 */
@Repository("server.miapsConnectorDao")
public class MiapsConnectorDaoImpl extends MiapsServerAbstractDAO 
    implements MiapsConnectorDao {

    @Override
    public MiapsConnectorTemplate selectMiapsConnectorTemplate(
        Map<String, ?> map) throws Exception {

        // The statement id is the same string as the method name, so renaming one without the
        // other makes the call target a different statement. A result of another type fails here
        // with ClassCastException, while a null result passes the cast unchanged.
        return (MiapsConnectorTemplate) select(
            "selectMiapsConnectorTemplate", map);
    }
    
    @Override
    public MiapsConnectorTemplate selectMiapsConnectorTemplateByItem(
        Map<String, ?> map) throws Exception {

        return (MiapsConnectorTemplate) select(
            "selectMiapsConnectorTemplateByItem", map);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<MiapsConnectorTemplate> selectMiapsConnectorTemplateAncestor(
        Map<String, ?> map) throws Exception {

        // This cast is unchecked because the list's elements are not checked here, so a wrong
        // element type surfaces only when a caller reads an element as MiapsConnectorTemplate.
        return (List<MiapsConnectorTemplate>) list(
            "selectMiapsConnectorTemplateAncestor", map);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<MiapsConnectorConf> selectMiapsConnectorTmplConf(
        Map<String, ?> map) throws Exception {

        return (List<MiapsConnectorConf>) list(
            "selectMiapsConnectorTmplConf", map);
    }

    @Override
    public MiapsConnectorItem selectMiapsConnectorItem(
        Map<String, ?> map) throws Exception {

        return (MiapsConnectorItem) select(
            "selectMiapsConnectorItem", map);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<MiapsConnectorItem> selectMiapsConnectorItemAncestor(
        Map<String, ?> map) throws Exception {

        return (List<MiapsConnectorItem>) list(
            "selectMiapsConnectorItemAncestor", map);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<MiapsConnectorConf> selectMiapsConnectorItemConf(
        Map<String, ?> map) throws Exception {

        return (List<MiapsConnectorConf>) list(
            "selectMiapsConnectorItemConf", map);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<MiapsConnectorParam> selectMiapsConnectorItemParam(
        Map<String, ?> map) throws Exception {

        return (List<MiapsConnectorParam>) list(
            "selectMiapsConnectorItemParam", map);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<MiapsConnectorItemExt> selectMiapsConnectorItemExt(
        Map<String, ?> map) throws Exception {

        return (List<MiapsConnectorItemExt>) list(
            "selectMiapsConnectorItemExt", map);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<MiapsConnectorItem> selectMiapsConnectorItemByExt(
        Map<String, ?> map) throws Exception {

        return (List<MiapsConnectorItem>) list(
            "selectMiapsConnectorItemByExt", map);
    }

}

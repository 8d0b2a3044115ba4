/*
 * Declares the read-only lookups for connector templates and connector items, and for the conf,
 * param and ext records tied to them. Each call takes a string-keyed map of query values and
 * returns either one value object or a list. Every method declares throws Exception, so callers
 * must catch or pass on checked failures.
 */
package com.lanratra.mink.miaps.connector.base;

import com.lanratra.mink.miaps.connector.vo.MiapsConnectorConf;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorItem;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorItemExt;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorParam;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorTemplate;

import java.util.List;
import java.util.Map;

/**
 * Single-object lookups return one value object, while the Ancestor, Conf, Param, Ext and ByExt
 * methods return lists; the wildcard map value type lets callers mix value types under string
 * keys.
 */
public interface MiapsConnectorDao {
    
    public MiapsConnectorTemplate selectMiapsConnectorTemplate(Map<String, ?> map) throws Exception;
    
    public MiapsConnectorTemplate selectMiapsConnectorTemplateByItem(Map<String, ?> map) throws Exception;
    
    public List<MiapsConnectorTemplate> selectMiapsConnectorTemplateAncestor(Map<String, ?> map) throws Exception;

    public List<MiapsConnectorConf> selectMiapsConnectorTmplConf(Map<String, ?> map) throws Exception;
    
    public MiapsConnectorItem selectMiapsConnectorItem(Map<String, ?> map) throws Exception;
    
    public List<MiapsConnectorItem> selectMiapsConnectorItemAncestor(Map<String, ?> map) throws Exception;

    public List<MiapsConnectorConf> selectMiapsConnectorItemConf(Map<String, ?> map) throws Exception;
    
    public List<MiapsConnectorParam> selectMiapsConnectorItemParam(Map<String, ?> map) throws Exception;

    public List<MiapsConnectorItemExt> selectMiapsConnectorItemExt(Map<String, ?> map) throws Exception;
    
    public List<MiapsConnectorItem> selectMiapsConnectorItemByExt(Map<String, ?> map) throws Exception; 
    
}

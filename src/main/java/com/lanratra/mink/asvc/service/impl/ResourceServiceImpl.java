/*
 * Stores an uploaded resource file as one header row plus numbered chunk rows, and reads or
 * deletes those rows through the two injected DAOs. insertResourceFileInfo takes a new key,
 * decodes the file name, inserts the header and then calls insertResFile. insertResFile streams
 * the input and writes chunk rows under that key. Because insertResFile is synchronized on the
 * service instance, concurrent uploads are chunked one at a time.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.CommonDao;
import com.lanratra.mink.asvc.dao.ResourceDao;
import com.lanratra.mink.asvc.dto.ResFile;
import com.lanratra.mink.asvc.service.ResourceService;
import com.lanratra.mink.commons.util.MinkConfig;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

@Service("admincenter.resourceService")
public class ResourceServiceImpl extends EgovAbstractServiceImpl implements ResourceService {

    @Resource(name = "admincenter.resourceDao")
    ResourceDao resourceDao = null;

    @Resource(name = "admincenter.commonDao")
    CommonDao commonDao = null;

    /**
     * db에 리소스 파일 한 건을 등록한다. 리소스 파일에 대해 최초 등록시 최초 시퀀스 값으로 1을 세팅한다.
     */
    @Override
    public Object insertResourceFileInfo(ResFile resFile) throws DataAccessException, IOException {

        // The key is set on resFile before the header insert so that every chunk row written later
        // by insertResFile carries the same resId.
        resFile.setResId(commonDao.getPrimaryKey("miaps_res_files"));
        resFile.setFileNm(URLDecoder.decode(resFile.getFileNm(), "UTF-8"));
        resourceDao.insertResourceFileInfo(resFile);

        // 쪼개서 db에 넣기
        this.insertResFile(resFile);

        return resFile.getResId();
    }

    /**
     * 아무 처리도 하지 않고 null을 리턴한다.
     */
    @Override
    public Object insertResourceFileData(ResFile resFile) throws DataAccessException {
        // Chunk rows are written only by insertResFile, so this entry point touches nothing and
        // returns null.
        return null;
    }

    /**
     * db에서 특정 리소스 파일정보를 조회한다.
     */
    @Override
    public List<ResFile> selectResourceFileData(Long resId) throws DataAccessException {
        return resourceDao.selectResourceFileData(resId);
    }

    /**
     * 리소스 파일을 db에 저장하기 위한 레코드로 분리한 뒤 db에 등록한다.
     * 
     * @param resFile
     * @throws IOException
     */
    private synchronized void insertResFile(ResFile resFile) throws IOException {

        // The configured value is in megabytes; a non-numeric value makes parseLong throw
        // NumberFormatException before anything is read.
        long MINK_FILE_SPLIT_SIZE = Long.parseLong(MinkConfig.getConfig().get("miaps.res.file.split.size"));
        // The long casts keep the product in long arithmetic; with a setting of 2 this gives 2 *
        // 1024 * 1024 = 2097152 bytes per chunk row.
        long RECORD_SIZE = MINK_FILE_SPLIT_SIZE * (long) 1024 * (long) 1024;
        final int READ_SIZE = 1024 * 1024; // 1M 씩만 읽는다.
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;

        try {
            bis = new BufferedInputStream(resFile.getInputStream());
            bos = new ByteArrayOutputStream();

            int r = 0;
            byte[] readByte = new byte[READ_SIZE];
            Long fileSeq = 0l;
            long wSize = 0;
            // Reads of up to 1 MiB pile up in bos until the threshold is reached, so a chunk can
            // exceed RECORD_SIZE by part of the last read.
            while ((r = bis.read(readByte, 0, READ_SIZE)) > 0) {

                bos.write(readByte, 0, r);
                wSize += r;

                if (wSize >= RECORD_SIZE) {

                    // 한 레코드의 크기가 준비되면,db에 기록한다.

                    wSize = 0;
                    // fileSeq starts at 0, so the first chunk row gets sequence 1.
                    ++fileSeq;

                    // The same resFile object is reused for every chunk, overwriting its data and
                    // sequence, so after the call it holds the last chunk.
                    resFile.setResFile(bos.toByteArray());
                    resFile.setFileSeq(fileSeq);

                    // 레코드 등록
                    resourceDao.insertResourceFileData(resFile);

                    bos.flush();
                    bos.close();
                    bos = null;
                    System.gc();

                    // A fresh buffer makes the next chunk start empty.
                    bos = new ByteArrayOutputStream();
                }
            }

            // 위에서 레코드 등록하지 않고 남아있다면,레코드 등록
            if (r == -1 && wSize > 0) {
                // Bytes left since the last flush become the final chunk; for example, 5 MiB with
                // a 2 MiB limit gives chunks 1 and 2 of 2 MiB and chunk 3 of 1 MiB. An empty
                // stream, or an exact multiple of the limit, adds no extra row.
                ++fileSeq;
                resFile.setResFile(bos.toByteArray());
                resFile.setFileSeq(fileSeq);
                resourceDao.insertResourceFileData(resFile);
            }
        } finally {
            // Closing the BufferedInputStream also closes the caller's input stream, even when a
            // DAO insert throws.
            if (bis != null) bis.close();
            if (bos != null) bos.close();
        }

    }

    @Override
    public int deleteResourceFileInfo(Long resId) throws DataAccessException {
        return resourceDao.deleteResourceFileInfo(resId);
    }

    @Override
    public int deleteResourceFileData(Long resId) throws DataAccessException {
        return resourceDao.deleteResourceFileData(resId);
    }

    /**
     * @return the resourceDao
     */
    public ResourceDao getResourceDao() {
        return resourceDao;
    }

    /**
     * @param resourceDao the resourceDao to set
     */
    public void setResourceDao(ResourceDao resourceDao) {
        this.resourceDao = resourceDao;
    }

    /**
     * @return the commonDao
     */
    public CommonDao getCommonDao() {
        return commonDao;
    }

    /**
     * @param commonDao the commonDao to set
     */
    public void setCommonDao(CommonDao commonDao) {
        this.commonDao = commonDao;
    }

}

package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.ResFile;

import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * A resource file has its basic info and its data inserted and deleted through separate calls. The
 * data lookup returns a list, so one file id can yield several rows.
 */
public interface ResourceDao {
    // 자료파일 기본정보 생성
    public Object insertResourceFileInfo(ResFile xresFile) throws DataAccessException;

    // 자료파일 데이터 생성
    public Object insertResourceFileData(ResFile xresFile) throws DataAccessException;

    // 자료파일 정보 조회 - 다운로드용데이터
    public List<ResFile> selectResourceFileData(Long xfileId) throws DataAccessException;

    // 자료파일 기본정보 삭제
    public int deleteResourceFileInfo(Long xfileId) throws DataAccessException;

    // 자료파일 데이터 삭제
    public int deleteResourceFileData(Long xfileId) throws DataAccessException;
}

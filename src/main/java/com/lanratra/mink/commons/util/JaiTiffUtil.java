package com.lanratra.mink.commons.util;

import com.sun.media.jai.codec.TIFFEncodeParam;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

/** 
 * JAI API利用 TIFF Util Class.
 */
public class JaiTiffUtil {
	
	/**
	 * 디렉토리의 JPEG 이미지들을 TIFF로 생성.
	 * @param outFilePath
	 * @param srcDir
	 */
	public static void writeTiff(String outFilePath, String srcDir) throws Exception{
		writeTiff(outFilePath, srcDir, ".jpg");
	}
	
	/**
	 * 디렉토리의 생성된 이미지들을 TIFF로 생성.
	 * @param outFilePath
	 * @param srcDir
	 * @param ext 확장자
	 */
	public static void writeTiff(String outFilePath, String srcDir, final String ext) throws Exception{
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if(name.toLowerCase().endsWith(ext)){
					return true;
				}else{
					return false;
				}
			}
		};
		
		writeTiff(outFilePath, srcDir, filter);
	}
	
	/**
	 * 디렉토리의 생성된 이미지들을 TIFF로 생성.
	 * @param outFilePath
	 * @param srcDir
	 * @param filter
	 */
	public static void writeTiff(String outFilePath, String srcDir, FilenameFilter filter) throws Exception{
		if(filter == null){
			filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if(name.toLowerCase().endsWith(".jpg")){
						return true;
					}else{
						return false;
					}
				}
			};
		}
		
		File fDir = new File(srcDir);
		File[] files = fDir.listFiles(filter);
		if(files == null){
			throw new FileNotFoundException(srcDir);
		}
		Arrays.sort(files);
		writeTiff(outFilePath, files);
	}
	
	/**
	 * 생성된 이미지들을 TIFF로 생성.
	 * @param outFilePath
	 * @param srcFiles Source path
	 */
	public static void writeTiff(String outFilePath, String[] srcFiles) throws Exception{
		ArrayList<File> arrFiles = new ArrayList<File>();
		for(String srcFile : srcFiles){
			File f = new File(srcFile);
			arrFiles.add(f);
		}
		
		writeTiff(outFilePath, arrFiles.toArray(new File[0]));
	}
	
	/**
	 * 생성된 이미지들을 TIFF로 생성.
	 * @param outFilePath
	 * @param srcFiles Source path
	 */
	public static void writeTiff(String outFilePath, File[] srcFiles) throws Exception{
		
		PlanarImage image = null;
		ArrayList<PlanarImage> extraImgs = new ArrayList<PlanarImage>();
		for(int i=1; i < srcFiles.length; i++){
			extraImgs.add(JAI.create("fileload", srcFiles[i].getAbsolutePath()));
		}
		
		TIFFEncodeParam params = new TIFFEncodeParam();
		params.setExtraImages(extraImgs.iterator());
		
		JAI.create("filestore", JAI.create("fileload", srcFiles[0].getAbsolutePath()), outFilePath, "TIFF", params);
	}
	
	
}

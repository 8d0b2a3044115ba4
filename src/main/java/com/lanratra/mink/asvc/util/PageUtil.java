/*
 * Turns a page number string, a total row count and a page size into a row window (startRow to
 * endRow) and a block of page links (startPage to endPage), five links per block. page() uses
 * pageSize and page2() uses pageSize2, and every constructor runs one of them immediately, so the
 * getters are valid right after construction. The setters change single fields without recomputing
 * anything. The static helpers build an instance from a request map and write the computed values
 * back into that same map.
 */
package com.lanratra.mink.asvc.util;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Provide a pagination
 *
 */
public class PageUtil {
    public static final int DEFAULT_PAGE_SIZE = 20;
    public int pageSize = DEFAULT_PAGE_SIZE;
    /**
     * Page size for the 2 depth mode; page2 and getPageSize2 use it in place of pageSize.
     */
    public int pageSize2 = 5;
    /**
     * Number of page links shown per block.
     */
    public static final int pageGroupSize = 5;    
    private String pageNum;
    private int currentPage;
    private int startRow;
    private int endRow;
    private int count = 0;
    /**
     * Display number of the first row on the current page, counting down from count.
     */
    private int number = 0;
    
    private int pageGroupCount;
    private int numPageGroup;
    private int pageCount;
    private int startPage;
    private int endPage;
    
    public PageUtil(int pageSize, String pageNum, int count) {
        this.pageSize = pageSize;
        this.pageNum = pageNum;
        this.count = count;
        
        page();
    }
    
    public PageUtil(String pageNum, int count, int pageSize2) {
    	this.pageNum = pageNum;
        this.count = count;
        this.pageSize2 = pageSize2;
        
        page2();	// 2 depth
    }
    
    /**
     * params 의 pageSize, pageNum, count 를 사용함.
     * @param params
     */
    public PageUtil(Map<String, Object> params) {
    	// pageSize and count must be Integer values in the map; a missing one fails when it is
    	// unboxed, so setPageParams fills them in before calling this.
    	this( (Integer)params.get("pageSize") , (String)params.get("pageNum"), (Integer)params.get("count")  );
    }
    
    /**
     * 2 depth 
     * @param params
     * @param pageSize2
     */
    public PageUtil(Map<String, Object> params, int pageSize2) {
    	// The 2 depth mode ignores any pageSize in the map and uses the pageSize2 argument
    	// instead.
    	this( (String)params.get("pageNum"), (Integer)params.get("count"), pageSize2  );
    }
    
    /**
     * page setting
     * @param params
     * @throws Exception 
     */
    public static void setPageParams(Map<String, Object> params) throws Exception{   
    	// String.valueOf turns a missing key into "null", so the checks below replace absent
    	// entries with the defaults 20, "1" and "0".
    	String searchPageSize = String.valueOf(params.get("searchPageSize"));
    	String pageNum = String.valueOf(params.get("pageNum"));
    	String count = String.valueOf(params.get("count"));
    	
    	if("null".equalsIgnoreCase(searchPageSize)) searchPageSize = String.valueOf(DEFAULT_PAGE_SIZE);
    	if("null".equalsIgnoreCase(pageNum)) pageNum = "1";
    	if("null".equalsIgnoreCase(count)) count = "0";
    	
    	// A non-numeric searchPageSize or count throws NumberFormatException here.
    	params.put("pageSize", Integer.parseInt(searchPageSize));
    	params.put("pageNum", pageNum);
    	params.put("count", Integer.parseInt(count));
    	
    	// This must follow the puts above, because the map constructor reads the normalized
    	// Integer values.
    	PageUtil pageUtil = new PageUtil(params);

    	params.put("currentPage", pageUtil.getCurrentPage());
    	params.put("startRow", pageUtil.getStartRow());
    	params.put("endRow", pageUtil.getEndRow());
    	params.put("count", pageUtil.getCount());
    	params.put("pageSize", pageUtil.getPageSize()); 
    	params.put("number", pageUtil.getNumber());
    	
    	// paging list
    	params.put("pageGroupSize", pageGroupSize);
    	params.put("numPageGroup", pageUtil.getNumPageGroup());
    	params.put("pageGroupCount", pageUtil.getPageGroupCount());
    	params.put("pageCount", pageUtil.getPageCount());
    	params.put("startPage", pageUtil.getStartPage());
    	params.put("endPage", pageUtil.getEndPage());
    }
    
    /**
     * page setting 2 depth
     * @param params
     * @throws Exception 
     */
    public static void setPageParams2Depth(Map<String, Object> params) throws Exception{
    	// 2 depth 페이지 크기는 10으로 고정
        PageUtil pageUtil = new PageUtil(params, 10);   

    	// Unlike setPageParams, nothing is normalized first: count must already be an Integer in
    	// the map, while a missing pageNum falls back to "1" inside page2.
    	params.put("currentPage", pageUtil.getCurrentPage());
    	params.put("startRow", pageUtil.getStartRow());
    	params.put("endRow", pageUtil.getEndRow());
    	params.put("count", pageUtil.getCount());
    	// The "pageSize" key receives pageSize2, which is 10 here.
    	params.put("pageSize", pageUtil.getPageSize2()); 
    	params.put("number", pageUtil.getNumber());
    	
    	// paging list
    	params.put("pageGroupSize", pageGroupSize);
    	params.put("numPageGroup", pageUtil.getNumPageGroup());
    	params.put("pageGroupCount", pageUtil.getPageGroupCount());
    	params.put("pageCount", pageUtil.getPageCount());
    	params.put("startPage", pageUtil.getStartPage());
    	params.put("endPage", pageUtil.getEndPage());
    }
    
    
    
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNumber() {
        return number;
    }
    
    public int getPageSize2() {
		return pageSize2;
	}

	public void setPageSize2(int pageSize2) {
		this.pageSize2 = pageSize2;
	}

	public void setNumber(int number) {
        this.number = number;
    }
    
    public int getPageGroupCount() {
		return pageGroupCount;
	}

	public void setPageGroupCount(int pageGroupCount) {
		this.pageGroupCount = pageGroupCount;
	}

	public int getNumPageGroup() {
		return numPageGroup;
	}

	public void setNumPageGroup(int numPageGroup) {
		this.numPageGroup = numPageGroup;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public int getEndPage() {
		return endPage;
	}

	public void setEndPage(int endPage) {
		this.endPage = endPage;
	}

	private void page() {

        if (StringUtils. isBlank(pageNum)) {
            pageNum = "1";
        }
        // A non-numeric page number throws NumberFormatException.
        this.currentPage = Integer.parseInt(pageNum);
        // Example with pageSize 20, pageNum "12" and count 250: startRow 221, endRow 240 and
        // number 30. endRow is not capped at count.
        this.startRow = (currentPage - 1) * pageSize + 1;
        this.endRow = currentPage * (pageSize);
        this.number = count - (currentPage - 1) * (pageSize);       
        
        
        // paging list
        pageGroupCount = (count/(pageSize*pageGroupSize)) + (count % (pageSize*pageGroupSize) == 0 ? 0 : 1);
        // Page 7 falls in group 2, which shows pages 6 to 10.
        numPageGroup = (int) Math.ceil(currentPage / (double) pageGroupSize); 
        // A pageSize of 0 throws ArithmeticException in these divisions. With count 0, pageCount
        // is 0, so endPage is clamped to 0, below startPage 1, and the link range is empty.
        pageCount = (count/pageSize) + (count % pageSize == 0 ? 0 : 1);
        // Continuing the example: numPageGroup is ceil(12/5) = 3, startPage is 11 and endPage 15
        // is clamped to pageCount 13.
        startPage = (this.pageGroupSize * (numPageGroup - 1)) + 1;
        endPage = (startPage + this.pageGroupSize) - 1;        
        if(endPage > pageCount){
        	endPage = pageCount;
        }
    }
    

	private void page2() {

        if (StringUtils. isBlank(pageNum)) {
            pageNum = "1";
        }
        this.currentPage = Integer.parseInt(pageNum);
        // Same formulas as page with pageSize2. Example with pageSize2 10, pageNum "2" and count
        // 35: rows 11 to 20, number 25, pageCount 4, and endPage 5 is clamped to 4.
        this.startRow = (currentPage - 1) * pageSize2 + 1;
        this.endRow = currentPage * (pageSize2);
        this.number = count - (currentPage - 1) * (pageSize2);       
        
        
        // paging list
        pageGroupCount = (count/(pageSize2*pageGroupSize)) + (count % (pageSize2*pageGroupSize) == 0 ? 0 : 1);
        numPageGroup = (int) Math.ceil(currentPage / (double) pageGroupSize); 
        pageCount = (count/pageSize2) + (count % pageSize2 == 0 ? 0 : 1);
        startPage = (this.pageGroupSize * (numPageGroup - 1)) + 1;
        endPage = (startPage + this.pageGroupSize) - 1;        
        if(endPage > pageCount){
        	endPage = pageCount;
        }
    }
    

}

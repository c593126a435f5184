package com.lantavio.common.dto;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged query: the page's rows and the number of rows that match in all.
 */
@SuppressWarnings("rawtypes")
public class PageDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List data;
	private int page;
	private int rows;
	private long totalSize;

	public List getData() {
		return data;
	}

	public void setData(List data) {
		this.data = data;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
}

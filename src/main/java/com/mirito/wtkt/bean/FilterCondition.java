/*
 * Gathers the course search filters: page, city, category, grade, amount and rank bounds, two sort
 * orders, a keyword and a search type. There are three constructors for the common sets of
 * filters, and setters cover the remaining fields.
 */
package com.mirito.wtkt.bean;

// 筛选条件
public class FilterCondition {
	private String categoryName; // 类别名称
	/**
	 * Paging starts at 1, so the no-arg constructor asks for the first page.
	 */
	private int currPage = 1; // 当前页
	/**
	 * Neither constructor sets pageSize, so it stays 0 until setPageSize is called.
	 */
	private int pageSize; // 每页显示行数
	/**
	 * The amount and rank bounds are strings that default to "0", and nothing here parses or
	 * orders them; a lower bound above the upper one is stored as given.
	 */
	private String beginAmount = "0";// 起始金额
	private String endAmount = "0"; // 结束金额
	private String beginRank = "0"; // 起始星级
	private String endRank = "0"; // 结束星级
	private int cityId = 0; // 城市
	/**
	 * The category id is a long, while the city and grade ids are ints.
	 */
	private long categorieId = 0; // 类别ID
	private int gradeId = 0;// 年级
	private int amountOrder = 0; // 报名费用排序
	private int rankOrder = 0;// 星级排序
	/**
	 * Defaults to the empty string, but both argument constructors store whatever they are given,
	 * null included.
	 */
	private String queryString = "";// 关键字查询
	/**
	 * No constructor sets searchType, so it reads 0 until setSearchType is called.
	 */
	private int searchType;

	public FilterCondition() {
	}

	/**
	 * Leaves the amount and rank bounds at "0", both orders at 0, and pageSize and searchType at
	 * 0.
	 */
	public FilterCondition(int currPage, int cityId, long categorieId, int gradeId,
			String queryString) {
		this.currPage = currPage;
		this.cityId = cityId;
		this.categorieId = categorieId;
		this.gradeId = gradeId;
		this.queryString = queryString;
	}

	/**
	 * Sets eleven fields; categoryName stays null, and pageSize and searchType stay 0.
	 */
	public FilterCondition(int currPage, String beginAmount, String endAmount,
			String beginRank, String endRank, int cityId, long categorieId,
			int gradeId, int amountOrder, int rankOrder, String queryString) {
		this.currPage = currPage;
		this.beginAmount = beginAmount;
		this.endAmount = endAmount;
		this.beginRank = beginRank;
		this.endRank = endRank;
		this.cityId = cityId;
		this.categorieId = categorieId;
		this.gradeId = gradeId;
		this.amountOrder = amountOrder;
		this.rankOrder = rankOrder;
		this.queryString = queryString;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getCurrPage() {
		return currPage;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getBeginAmount() {
		return beginAmount;
	}

	public void setBeginAmount(String beginAmount) {
		this.beginAmount = beginAmount;
	}

	public String getEndAmount() {
		return endAmount;
	}

	public void setEndAmount(String endAmount) {
		this.endAmount = endAmount;
	}

	public String getBeginRank() {
		return beginRank;
	}

	public void setBeginRank(String beginRank) {
		this.beginRank = beginRank;
	}

	public String getEndRank() {
		return endRank;
	}

	public void setEndRank(String endRank) {
		this.endRank = endRank;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public long getCategorieId() {
		return categorieId;
	}

	public void setCategorieId(long categorieId) {
		this.categorieId = categorieId;
	}

	public int getGradeId() {
		return gradeId;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	public int getAmountOrder() {
		return amountOrder;
	}

	public void setAmountOrder(int amountOrder) {
		this.amountOrder = amountOrder;
	}

	public int getRankOrder() {
		return rankOrder;
	}

	public void setRankOrder(int rankOrder) {
		this.rankOrder = rankOrder;
	}

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public int getSearchType() {
		return searchType;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}
}

/*
 * Course category with its display images and one level of children; Junior carries no child list,
 * so the tree stops at two levels.
 */
package com.mirito.wtkt.bean;

import java.util.ArrayList;

/**
 * 课程分类；juniorList 是它的下一级
 */
public class CourseTypeBean {
	private long id;
	private String name;
	private int gradeId;
	private String image;
	private String hot_img_url;
	/**
	 * Null when no children were supplied, so callers must check before iterating.
	 */
	private ArrayList<Junior> juniorList;

	public long getId() {
		return id;
	}

	/**
	 * Only id and name can be changed after the object is created.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGradeId() {
		return gradeId;
	}

	public String getImage() {
		return image;
	}

	public String getHot_img_url() {
		return hot_img_url;
	}

	public ArrayList<Junior> getJuniorList() {
		return juniorList;
	}

	public static class Junior {
		private long id;
		private String name;
		private int gradeId;

		public long getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getGradeId() {
			return gradeId;
		}
	}
}

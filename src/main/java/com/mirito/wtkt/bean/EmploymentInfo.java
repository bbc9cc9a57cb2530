/*
 * Data for the employment hosting screen: the employment record, the bids that can be picked and
 * the grace application, with a flag saying whether to show it. Every class it holds, including
 * Time and GraceInfoBean, is Serializable, which Java serialization needs for the whole object
 * graph. Only the employment record and the grace info can be replaced after creation; the rest
 * have getters only.
 */
package com.mirito.wtkt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 就业托管：就业信息、可展期的标和展期申请
 */
public class EmploymentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private EmploymentInfoBean employment_info;
	private List<BidListBean> bid_list;
	private GraceInfoBean grace_info;
	/**
	 * Kept as an int, so callers compare it against numbers rather than true or false.
	 */
	private int is_show_grace;

	public EmploymentInfoBean getEmployment_info() {
		return employment_info;
	}

	public void setEmployment_info(EmploymentInfoBean employment_info) {
		this.employment_info = employment_info;
	}

	public List<BidListBean> getBid_list() {
		return bid_list;
	}

	public GraceInfoBean getGrace_info() {
		return grace_info;
	}

	public void setGrace_info(GraceInfoBean grace_info) {
		this.grace_info = grace_info;
	}

	public int getIs_show_grace() {
		return is_show_grace;
	}

	/**
	 * status：0 审核中，1 已通过，其他可修改；*_src 和 upload_file_name 是逗号分隔的图片地址
	 */
	public static class EmploymentInfoBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private long id;
		private int status;
		private String employment_company;
		private String employment_company_phone;
		private String department;
		private String jobs;
		/**
		 * Ids only; this class holds no province or city name.
		 */
		private long company_province_id;
		private long company_city_id;
		private String company_address;
		/**
		 * Salaries are kept as text, so no arithmetic is done on them here.
		 */
		private String probation_period_salary;
		private String salary;
		private String company_welfare;
		/**
		 * Dates are Time objects wrapping a millisecond timestamp, so each may be null when
		 * absent.
		 */
		private Time entry_date;
		private Time pact_start_time;
		private Time pact_end_time;
		private String entry_contract_src;
		private String social_funds_src;
		private String upload_file_name;

		public long getId() {
			return id;
		}

		public int getStatus() {
			return status;
		}

		public String getEmployment_company() {
			return employment_company;
		}

		public String getEmployment_company_phone() {
			return employment_company_phone;
		}

		public String getDepartment() {
			return department;
		}

		public String getJobs() {
			return jobs;
		}

		public long getCompany_province_id() {
			return company_province_id;
		}

		public long getCompany_city_id() {
			return company_city_id;
		}

		public String getCompany_address() {
			return company_address;
		}

		public String getProbation_period_salary() {
			return probation_period_salary;
		}

		public String getSalary() {
			return salary;
		}

		public String getCompany_welfare() {
			return company_welfare;
		}

		public Time getEntry_date() {
			return entry_date;
		}

		public Time getPact_start_time() {
			return pact_start_time;
		}

		public Time getPact_end_time() {
			return pact_end_time;
		}

		public String getEntry_contract_src() {
			return entry_contract_src;
		}

		public String getSocial_funds_src() {
			return social_funds_src;
		}

		public String getUpload_file_name() {
			return upload_file_name;
		}
	}

	/**
	 * One bid reduced to its id and course name.
	 */
	public static class BidListBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private long bid_id;
		private String course_name;

		public long getBid_id() {
			return bid_id;
		}

		public String getCourse_name() {
			return course_name;
		}
	}
}

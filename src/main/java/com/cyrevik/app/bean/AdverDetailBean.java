package com.cyrevik.app.bean;

import java.util.List;

/**
 * Flat form with the same fields as AdverDetail.AdverData. Unlike AddUrlBean it is not
 * Serializable, so it cannot go into an Intent extra as one.
 */
public class AdverDetailBean {

	private String id;// 商品id
	private String adver_id;// 广告id
	private String adver_memberid;// 会员id
	private String adver_membername;// 会员名称
	private String adver_time;
	/**
	 * Held as a String, so test it with e.g. "1".equals(getAdver_state()). That form also gives
	 * false instead of throwing when the value is null.
	 */
	private String adver_state;// 0为等待处理,1为通过,3为不通过
	private String adver_result;// 处理拒绝理由
	private String adver_start_time;// 显示开始时间
	private String adver_timelong;// 显示时长(天)
	private String adver_content;// 广告内容
	private String adver_end_time;// 显示结束时间
	/**
	 * A String, so it must be parsed before any arithmetic. Parsing null or empty text throws.
	 */
	private String adver_price;// 广告费用
	private String adc_type;// 计费类型
	private String adver_apply;// 申请理由
	private String adver_detail;// 广告详情
	private String adver_url;// 广告链接
	private String adver_class_name;// 分类
	private String member_img;// 显示头像
	private String adver_mobile;// 电话
	private String vuedetail;// 详情浏览数量
	private String adver_sort;// 显示浏览数值
	private String adver_show;// 显示
	private String detail;// 申请详情
	/**
	 * "1".equals(top) avoids a NullPointerException when top was never set.
	 */
	private String top;// 是否置顶,1为是,0为否
	private String top_timestart;// 置顶开始时间
	private String top_timeend;// 置顶结束时间
	private String share_id;
	private String weixin_detail;
	private String weixin_url;// 微信好友链接
	private String content_share;// 微信好友内容
	private String share_status;// 是否启用分享:1为启用，2为关闭
	private String page_view;// 浏览数量
	/**
	 * int, so it reads 0 rather than null until set.
	 */
	private int is_collect;// 本人是否关注这个广告
	private String adver_areap;// 省
	private String adver_areac;// 市
	private String adver_areax;// 县
	private String adver_areapid;// 省
	private String adver_areacid;// 市
	private String adver_areaxid;// 县
	private String adver_memhxopenid;// 环信openid
	private String adver_relationmen;// 关联人名称

	public String getContent_share() {
		return content_share;
	}

	public void setContent_share(String content_share) {
		this.content_share = content_share;
	}

	public String getShare_id() {
		return share_id;
	}

	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}

	public String getWeixin_detail() {
		return weixin_detail;
	}

	public void setWeixin_detail(String weixin_detail) {
		this.weixin_detail = weixin_detail;
	}

	public String getWeixin_url() {
		return weixin_url;
	}

	public void setWeixin_url(String weixin_url) {
		this.weixin_url = weixin_url;
	}

	public String getShare_status() {
		return share_status;
	}

	public void setShare_status(String share_status) {
		this.share_status = share_status;
	}

	public String getPage_view() {
		return page_view;
	}

	public void setPage_view(String page_view) {
		this.page_view = page_view;
	}

	public int getIs_collect() {
		return is_collect;
	}

	public void setIs_collect(int is_collect) {
		this.is_collect = is_collect;
	}

	public String getAdver_areap() {
		return adver_areap;
	}

	public void setAdver_areap(String adver_areap) {
		this.adver_areap = adver_areap;
	}

	public String getAdver_areac() {
		return adver_areac;
	}

	public void setAdver_areac(String adver_areac) {
		this.adver_areac = adver_areac;
	}

	public String getAdver_areax() {
		return adver_areax;
	}

	public void setAdver_areax(String adver_areax) {
		this.adver_areax = adver_areax;
	}

	public String getAdver_areapid() {
		return adver_areapid;
	}

	public void setAdver_areapid(String adver_areapid) {
		this.adver_areapid = adver_areapid;
	}

	public String getAdver_areacid() {
		return adver_areacid;
	}

	public void setAdver_areacid(String adver_areacid) {
		this.adver_areacid = adver_areacid;
	}

	public String getAdver_areaxid() {
		return adver_areaxid;
	}

	public void setAdver_areaxid(String adver_areaxid) {
		this.adver_areaxid = adver_areaxid;
	}

	public String getAdver_memhxopenid() {
		return adver_memhxopenid;
	}

	public void setAdver_memhxopenid(String adver_memhxopenid) {
		this.adver_memhxopenid = adver_memhxopenid;
	}

	public String getAdver_relationmen() {
		return adver_relationmen;
	}

	public void setAdver_relationmen(String adver_relationmen) {
		this.adver_relationmen = adver_relationmen;
	}

	/**
	 * Declared among the accessors; null until setAdver_img is called.
	 */
	private List<String> adver_img;

	public String getAdver_time() {
		return adver_time;
	}

	public void setAdver_time(String adver_time) {
		this.adver_time = adver_time;
	}

	public String getAdver_membername() {
		return adver_membername;
	}

	public void setAdver_membername(String adver_membername) {
		this.adver_membername = adver_membername;
	}

	public List<String> getAdver_img() {
		return adver_img;
	}

	public void setAdver_img(List<String> adver_img) {
		this.adver_img = adver_img;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getTop_timestart() {
		return top_timestart;
	}

	public void setTop_timestart(String top_timestart) {
		this.top_timestart = top_timestart;
	}

	public String getTop_timeend() {
		return top_timeend;
	}

	public void setTop_timeend(String top_timeend) {
		this.top_timeend = top_timeend;
	}

	public String getDetail() {
		return detail;
	}


	/**
	 * @param detail
	 *            the detail to set
	 */
	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the adver_id
	 */
	public String getAdver_id() {
		return adver_id;
	}

	/**
	 * @param adver_id
	 *            the adver_id to set
	 */
	public void setAdver_id(String adver_id) {
		this.adver_id = adver_id;
	}

	/**
	 * @return the adver_memberid
	 */
	public String getAdver_memberid() {
		return adver_memberid;
	}

	/**
	 * @param adver_memberid
	 *            the adver_memberid to set
	 */
	public void setAdver_memberid(String adver_memberid) {
		this.adver_memberid = adver_memberid;
	}

	/**
	 * @return the adver_state
	 */
	public String getAdver_state() {
		return adver_state;
	}

	/**
	 * @param adver_state
	 *            the adver_state to set
	 */
	public void setAdver_state(String adver_state) {
		this.adver_state = adver_state;
	}

	/**
	 * @return the adver_result
	 */
	public String getAdver_result() {
		return adver_result;
	}

	/**
	 * @param adver_result
	 *            the adver_result to set
	 */
	public void setAdver_result(String adver_result) {
		this.adver_result = adver_result;
	}

	/**
	 * @return the adver_start_time
	 */
	public String getAdver_start_time() {
		return adver_start_time;
	}

	/**
	 * @param adver_start_time
	 *            the adver_start_time to set
	 */
	public void setAdver_start_time(String adver_start_time) {
		this.adver_start_time = adver_start_time;
	}

	/**
	 * @return the adver_timelong
	 */
	public String getAdver_timelong() {
		return adver_timelong;
	}

	/**
	 * @param adver_timelong
	 *            the adver_timelong to set
	 */
	public void setAdver_timelong(String adver_timelong) {
		this.adver_timelong = adver_timelong;
	}

	/**
	 * @return the adver_content
	 */
	public String getAdver_content() {
		return adver_content;
	}

	/**
	 * @param adver_content
	 *            the adver_content to set
	 */
	public void setAdver_content(String adver_content) {
		this.adver_content = adver_content;
	}

	/**
	 * @return the adver_end_time
	 */
	public String getAdver_end_time() {
		return adver_end_time;
	}

	/**
	 * @param adver_end_time
	 *            the adver_end_time to set
	 */
	public void setAdver_end_time(String adver_end_time) {
		this.adver_end_time = adver_end_time;
	}

	/**
	 * @return the adver_price
	 */
	public String getAdver_price() {
		return adver_price;
	}

	/**
	 * @param adver_price
	 *            the adver_price to set
	 */
	public void setAdver_price(String adver_price) {
		this.adver_price = adver_price;
	}

	/**
	 * @return the adc_type
	 */
	public String getAdc_type() {
		return adc_type;
	}

	/**
	 * @param adc_type
	 *            the adc_type to set
	 */
	public void setAdc_type(String adc_type) {
		this.adc_type = adc_type;
	}

	/**
	 * @return the adver_apply
	 */
	public String getAdver_apply() {
		return adver_apply;
	}

	/**
	 * @param adver_apply
	 *            the adver_apply to set
	 */
	public void setAdver_apply(String adver_apply) {
		this.adver_apply = adver_apply;
	}

	/**
	 * @return the adver_detail
	 */
	public String getAdver_detail() {
		return adver_detail;
	}

	/**
	 * @param adver_detail
	 *            the adver_detail to set
	 */
	public void setAdver_detail(String adver_detail) {
		this.adver_detail = adver_detail;
	}

	/**
	 * @return the adver_url
	 */
	public String getAdver_url() {
		return adver_url;
	}

	/**
	 * @param adver_url
	 *            the adver_url to set
	 */
	public void setAdver_url(String adver_url) {
		this.adver_url = adver_url;
	}

	/**
	 * @return the adver_class_name
	 */
	public String getAdver_class_name() {
		return adver_class_name;
	}

	/**
	 * @param adver_class_name
	 *            the adver_class_name to set
	 */
	public void setAdver_class_name(String adver_class_name) {
		this.adver_class_name = adver_class_name;
	}

	/**
	 * @return the member_img
	 */
	public String getMember_img() {
		return member_img;
	}

	/**
	 * @param member_img
	 *            the member_img to set
	 */
	public void setMember_img(String member_img) {
		this.member_img = member_img;
	}

	/**
	 * @return the adver_mobile
	 */
	public String getAdver_mobile() {
		return adver_mobile;
	}

	/**
	 * @param adver_mobile
	 *            the adver_mobile to set
	 */
	public void setAdver_mobile(String adver_mobile) {
		this.adver_mobile = adver_mobile;
	}

	/**
	 * @return the vuedetail
	 */
	public String getVuedetail() {
		return vuedetail;
	}

	/**
	 * @param vuedetail
	 *            the vuedetail to set
	 */
	public void setVuedetail(String vuedetail) {
		this.vuedetail = vuedetail;
	}

	/**
	 * @return the adver_sort
	 */
	public String getAdver_sort() {
		return adver_sort;
	}

	/**
	 * @param adver_sort
	 *            the adver_sort to set
	 */
	public void setAdver_sort(String adver_sort) {
		this.adver_sort = adver_sort;
	}

	/**
	 * @return the adver_show
	 */
	public String getAdver_show() {
		return adver_show;
	}

	/**
	 * @param adver_show
	 *            the adver_show to set
	 */
	public void setAdver_show(String adver_show) {
		this.adver_show = adver_show;
	}

}

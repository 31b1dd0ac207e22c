/*
 * Carries one bus route record (start and end names with their coordinates, departure time, fare
 * and a list of stops) through plain getters and setters with no logic, and is Serializable as a
 * whole.
 */
package com.cyrevik.app.domain;

import java.io.Serializable;
import java.util.List;

public class BusLineBean implements Serializable {
		private String destination;//终点
		/**
		 * The four coordinates are primitive doubles, so an unset point reads 0.0, 0.0 rather than
		 * null, and callers cannot tell a missing coordinate from a real zero.
		 */
		private double dlat;//终点纬度
		private double dlng;//终点经度
		private String dptime;//发车时间
		private String id;
		private double olat;//出发地纬度
		private double olng;//出发地经度
		private String origin;//始发地
		private String user_id;
		/**
		 * Kept as text, so any arithmetic on the fare needs a parse first.
		 */
		private String wayprice;//价格
		private List<String> waystation;//途径站点
		private String waytime;

		public String getDestination() {
			return destination;
		}

		public double getDlat() {
			return dlat;
		}

		public double getDlng() {
			return dlng;
		}

		public String getDptime() {
			return dptime;
		}

		public String getId() {
			return id;
		}

		public double getOlat() {
			return olat;
		}

		public double getOlng() {
			return olng;
		}

		public String getOrigin() {
			return origin;
		}

		public String getUser_id() {
			return user_id;
		}

		public String getWayprice() {
			return wayprice;
		}

		/**
		 * Returns the stored list itself, which is null until setWaystation is called, so changes
		 * made through it alter this bean.
		 */
		public List<String> getWaystation() {
			return waystation;
		}

		public String getWaytime() {
			return waytime;
		}

		public void setDestination(String destination) {
			this.destination = destination;
		}

		public void setDlat(double dlat) {
			this.dlat = dlat;
		}

		public void setDlng(double dlng) {
			this.dlng = dlng;
		}

		public void setDptime(String dptime) {
			this.dptime = dptime;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setOlat(double olat) {
			this.olat = olat;
		}

		public void setOlng(double olng) {
			this.olng = olng;
		}

		public void setOrigin(String origin) {
			this.origin = origin;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public void setWayprice(String wayprice) {
			this.wayprice = wayprice;
		}

		public void setWaystation(List<String> waystation) {
			this.waystation = waystation;
		}

		public void setWaytime(String waytime) {
			this.waytime = waytime;
		}
	}

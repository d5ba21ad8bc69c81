/*
 * Flattens a parsed province list into plain name lists: every province name in input order, or
 * the city names of one chosen province.
 */
package com.priribex.car.utils;

import com.priribex.car.entity.address.CityBean;
import com.priribex.car.entity.address.ProvinceBean;

import java.util.LinkedList;
import java.util.List;

public class DataSourceGetUtil {

	/*****************************************************
	 * 获取到所有省份
	 * @param provinceList 省份列表
	 * @return 全部的省份
	 */
	public static List<String> getProvinceDataSource(List<ProvinceBean> provinceList) {
		List<String> provinceDataSource = new LinkedList<String>();
		// provinceList must not be null, because the enhanced for loop would throw; an empty list
		// gives an empty result.
		for(ProvinceBean provinceBean : provinceList) {
			provinceDataSource.add(provinceBean.getPn());
		}
		return provinceDataSource;
	}
	/*********************************************************
	 * 获取到某个省份的所有市
	 * @param provinceList 省份列表
	 * @param nowProvince 当前选择的省份
	 * @return 返回当前省份的市列表
	 */
	public static List<String> getNowProvinceAllCitiesDataSource(
			List<ProvinceBean> provinceList, String nowProvince){
		List<String> nowProvinceAllCitiesDataSource = new LinkedList<String>();
		for(ProvinceBean provinceBean : provinceList) {
			// A null or unknown province gives an empty list, and the break means only the first
			// province with a matching name is used.
			if(nowProvince != null && nowProvince.equals(provinceBean.getPn())) {
				for(CityBean cityBean : provinceBean.getCities()) {
					nowProvinceAllCitiesDataSource
							.add(cityBean.getCn());
				}
				break;
			}
		}
		return nowProvinceAllCitiesDataSource;
	}
}

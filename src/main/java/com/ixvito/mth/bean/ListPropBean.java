/*
 * Turns one JSON listing into a serializable property row. Keys checked with has() are optional
 * and stay null or 0 when absent. Every other key goes through getString, whose JSONException ends
 * the copying at that field, so the fields after it keep their defaults. Numbers are parsed
 * through MTHUtil helpers or Float.valueOf, and averagePrice has a unit suffix appended even when
 * its value is empty. Only id, title and name have accessors; the other fields are read directly.
 */
package com.ixvito.mth.bean;

import com.ixvito.mth.util.MTHUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ListPropBean implements Serializable {

    public String propId;// 房源唯一标识
    public String propTitle;
    public String propName;// 短标题
    public String propPrice;// 现价
    public String averagePrice;// 均价
    public String estateName;// 楼盘名
    public String estateAddr;// 地址
    public int propAge;// 楼龄
    public String propType;// 物业类型
    public int saleType;// 房源类型（0=租，1=售，2=新房）
    public String createDate;// 创建日期
    public String propDist;// 行政区域
    public String subPropDist;// 行政子区域
    public int bedRoomNum;// 卧室数量
    public int sitRoomNum;// 厅数量
    public int propArea;// 房源面积
    public String propCoverUrl;// 封面图片
    public String propOrientation;// 朝向
    public int distance;// 离当前位置距离
    public String metroInfo;
    public String schoolInfo;

    public String uniqueFlag; // 是否独家
    public String isOnly; // 是否减佣
    public String telecom; // 是否看电
    public String is5Years;


    public static ListPropBean instanceFromJson(JSONObject jsonObj) {
        ListPropBean propBean = new ListPropBean();
        try {
            propBean.propId = jsonObj.getString("propId");
            if (jsonObj.has("propName")) {
                propBean.propName = jsonObj.getString("propName");
            }
            // propTitle is used over title when both exist; with neither, propTitle stays null.
            if (jsonObj.has("propTitle")) {
                propBean.propTitle = jsonObj.getString("propTitle");
            } else if (jsonObj.has("title")) {
                propBean.propTitle = jsonObj.getString("title");
            }

            // price, estateName and address are required, so a missing one stops parsing before
            // age, area and cover are set.
            propBean.propPrice = jsonObj.getString("price");

            propBean.estateName = jsonObj.getString("estateName");
            propBean.estateAddr = jsonObj.getString("address");

            propBean.propAge = MTHUtil.paresInt(jsonObj.getString("age"));
            if (jsonObj.has("propertyType")) {
            	 propBean.propType = jsonObj.getString("propertyType");
            }

            propBean.createDate = jsonObj.getString("createDate");

            // 注意处理格式
            propBean.averagePrice = jsonObj
                    .getString("averagePrice") + "元/平方";

            propBean.propDist = jsonObj.getString("area");
            propBean.subPropDist = jsonObj.getString("subAreaName");

            propBean.bedRoomNum = MTHUtil.paresInt(jsonObj
                    .getString("bedroomCount"));
            propBean.sitRoomNum = MTHUtil.paresInt(jsonObj
                    .getString("sittingRoomCount"));
            // Area is parsed as a float and then cast, so 89.9 becomes 89.
            propBean.propArea = (int)MTHUtil.paresFloat(jsonObj
                    .getString("builtArea"));

            propBean.propCoverUrl = jsonObj.getString("propPic");

            propBean.propOrientation = jsonObj.getString("orientation");

            // distance is optional and may be empty: "123.7" becomes 123 through intValue, an
            // empty value leaves 0, and non-numeric text throws a NumberFormatException out of the
            // method.
            if (jsonObj.has("distance")) {
                String distance = jsonObj.getString("distance");
                if (distance.length() > 0)
                    propBean.distance = Float.valueOf(distance).intValue();
            }
            // metroInfo is required, even though the optional distance comes before it.
            propBean.metroInfo = jsonObj.getString("metroInfo");
            // These four flags are kept as raw strings and are not converted to booleans.
            if (jsonObj.has("uniqueFlag")) {
                propBean.uniqueFlag = jsonObj.getString("uniqueFlag");
            }
            if (jsonObj.has("isOnly")) {
                propBean.isOnly = jsonObj.getString("isOnly");
            }
            if (jsonObj.has("telecom")) {
                propBean.telecom = jsonObj.getString("telecom");
            }
            if (jsonObj.has("is5Years")) {
                propBean.is5Years = jsonObj.getString("is5Years");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return propBean;
    }

	public String getPropId() {
		return propId;
	}

	public void setPropId(String propId) {
		this.propId = propId;
	}

	public String getPropTitle() {
		return propTitle;
	}

	public void setPropTitle(String propTitle) {
		this.propTitle = propTitle;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}


}

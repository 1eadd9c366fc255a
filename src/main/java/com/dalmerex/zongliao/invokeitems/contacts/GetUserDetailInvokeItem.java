/*
 * Loads one customer's profile together with an optional company record. The constructor sends
 * show_cust_id to the getCustSimpleInfo endpoint. DeserializeResult reads the status fields and
 * then takes the "data" object. It copies the nested "company" object field by field into
 * companyEntity, and it always hands the whole data object to FCUserSerializer for the user.
 * Callers read both entities through getOutput.
 */
package com.dalmerex.zongliao.invokeitems.contacts;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.CompanyEntity;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.entities.ZLUserEntity;
import com.dalmerex.zongliao.serializations.FCUserSerializer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDetailInvokeItem extends HttpInvokeItem {

	public GetUserDetailInvokeItemResult getOutput() {
		return (GetUserDetailInvokeItemResult) this.GetResultObject();
	}

	public GetUserDetailInvokeItem(String show_cust_id) {
		String pattern = "type=getCustSimpleInfo&method=eliteall.customer";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("show_cust_id", show_cust_id);
		this.SetRequestParams(mRequestParams);
		String url = (ZLConfiguration.getApiRootUrl() + pattern);

		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String resultString) throws Exception {
		GetUserDetailInvokeItemResult result = new GetUserDetailInvokeItemResult();
		try {
			JSONObject json = new JSONObject(resultString);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject json_msg = json.optJSONObject("msg");
			ResultMessage msg = new ResultMessage();
			msg.str = json_msg.optString("str");
			msg.dialog = json_msg.optString("dialog");
			result.message = msg;
			JSONObject json_data = json.optJSONObject("data");
			// This starts as null so that the company block below is skipped when the lookup fails
			// or the key is absent.
			JSONObject company = null;
			if (json_data != null) {
				// Any exception from this lookup is swallowed, which leaves company null.
				try {
					company = json_data.optJSONObject("company");
				} catch (Exception e) {
				}
				if (company != null) {
					// The logo is read from the outer data object under "company_logo_b4", not
					// from the company object.
					result.companyEntity.company_logo = json_data
							.optString("company_logo_b4");
					result.companyEntity.cust_id = company.optString("cust_id");
					result.companyEntity.company_name = company
							.optString("company_name");
					result.companyEntity.logo_id = company.optInt("logo_id");
					result.companyEntity.mission = company
							.optString("mission");
					result.companyEntity.vision = company.optString("vision");
					result.companyEntity.develop = company.optString("develop");
					result.companyEntity.revenue_last_year = company
							.optString("revenue_last_year");
					result.companyEntity.revenue_year = company
							.optString("revenue_year");
					// The value comes from the server key "emplyee_scale", spelled as it stands
					// here. Changing the key would stop this field from being filled.
					result.companyEntity.employee_scale = company
							.optString("emplyee_scale");
					result.companyEntity.field = company.optString("field");
					result.companyEntity.idustry = company
							.optString("industry");
                    result.companyEntity.introduce= company
							.optString("introduce");
                    
                    result.companyEntity.production= company
  							.optString("production");
                    result.companyEntity.service_phone= company
  							.optString("service_phone");
                    result.companyEntity.address= company
  							.optString("address");
                    result.companyEntity.weburl= company
  							.optString("weburl");
                    result.companyEntity.weixin= company
  							.optString("weixin");
                    result.companyEntity.operation_year= company
  							.optString("operation_year");
                    
                    result.companyEntity.is_show= company
  							.optString("is_show");
				}

				// This runs whether or not a company was present, and it reads the user fields
				// from the outer data object.
				result.user = FCUserSerializer.deserializeUser(json_data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class GetUserDetailInvokeItemResult {
		public int code;
		public ResultMessage message;
		public long timeStamp;
		/**
		 * This stays null when the reply has no "data" object.
		 */
		public ZLUserEntity user;
		/**
		 * The entity is created eagerly, so companyEntity is never null. Its fields keep their
		 * defaults when no company came back.
		 */
		public CompanyEntity companyEntity = new CompanyEntity();
	}
}

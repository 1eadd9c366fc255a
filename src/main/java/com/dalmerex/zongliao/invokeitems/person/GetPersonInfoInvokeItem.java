/*
 * Fetches the signed-in user's profile together with their company, using a fixed query that takes
 * no parameters. DeserializeResult reads code, timestamp and msg. When a data object exists, it
 * fills the preallocated CompanyEntity from data.company and replaces the user with
 * FCUserSerializer's reading of the same data object. As a side effect it stores the company name
 * in the application-wide ZongLiaoApplication.config, so later readers of that config see the name
 * from the latest reply. getOutput casts the stored result back to GetPersonInfoInvokeItemResult.
 */
package com.dalmerex.zongliao.invokeitems.person;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.CompanyEntity;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.entities.ZLUserEntity;
import com.dalmerex.zongliao.serializations.FCUserSerializer;

import org.json.JSONObject;

/**
 * 个人中心  获取用户信息
 */
public class GetPersonInfoInvokeItem extends HttpInvokeItem{
	public GetPersonInfoInvokeItemResult getOutput(){
		return (GetPersonInfoInvokeItemResult) GetResultObject();
	}
	
	public GetPersonInfoInvokeItem(){
		String part = "type=getCustInfo&method=eliteall.customer";
		String url = ZLConfiguration.getApiRootUrl() + part;
		
		SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String arg0) throws Exception {
		GetPersonInfoInvokeItemResult result = new GetPersonInfoInvokeItemResult();
		JSONObject JsonResult = new JSONObject(arg0);
		result.code = JsonResult.optInt("code");
		result.timeStamp = JsonResult.optLong("timestamp");

		JSONObject msgJsonObject = JsonResult.optJSONObject("msg");

		ResultMessage resultMessage = new ResultMessage();
		resultMessage.str = msgJsonObject.optString("str");
		resultMessage.dialog = msgJsonObject.optString("dialog");

		result.message = resultMessage;
		JSONObject dataJsonObject = JsonResult.optJSONObject("data");
		JSONObject companyJsonObject =null;
		// Without data, the result keeps the empty user and company created by its constructor.
		if (dataJsonObject != null) {
			
			try{
				companyJsonObject = dataJsonObject.optJSONObject("company");
			}catch(Exception e){
				
			}		
			// The logo comes from the data object's company_logo_b4 key, while every other company
			// field comes from the nested company object.
			if(companyJsonObject != null){
				result.companyEntity.company_logo = dataJsonObject.optString("company_logo_b4");
				result.companyEntity.cust_id = companyJsonObject.optString("cust_id");
				result.companyEntity.company_name =  companyJsonObject.optString("company_name");
				// The name is written to the shared config right after it is read, so the stored
				// name matches this reply even when it is an empty string.
				ZongLiaoApplication.config.setCompanyName(result.companyEntity.company_name);
				result.companyEntity.logo_id = companyJsonObject.optInt("logo_id");
				result.companyEntity.mission = companyJsonObject.optString("mission");
				result.companyEntity.vision = companyJsonObject.optString("vision");
				result.companyEntity.develop = companyJsonObject.optString("develop");
				result.companyEntity.revenue_last_year = companyJsonObject.optString("revenue_last_year");
				result.companyEntity.revenue_year = companyJsonObject.optString("revenue_year");
				// Reads the key emplyee_scale, spelled as here, into employee_scale.
				result.companyEntity.employee_scale = companyJsonObject.optString("emplyee_scale");
				result.companyEntity.field = companyJsonObject.optString("field");
				result.companyEntity.idustry = companyJsonObject.optString("industry");
				result.companyEntity.introduce = companyJsonObject.optString("introduce");
				result.companyEntity.production = companyJsonObject.optString("production");
				result.companyEntity.service_phone = companyJsonObject.optString("service_phone");
				result.companyEntity.address = companyJsonObject.optString("address");
				result.companyEntity.weburl = companyJsonObject.optString("weburl");
				result.companyEntity.weixin = companyJsonObject.optString("weixin");       					
				result.companyEntity.operation_year = companyJsonObject.optString("operation_year");
				result.companyEntity.is_show = companyJsonObject.optString("is_show");       					
				
			}

			// Replaces the constructor's user and reads from the whole data object, not from a
			// nested one.
			result.user =FCUserSerializer.deserializeUser(dataJsonObject);
		}
		return result;
	}
	public class GetPersonInfoInvokeItemResult{
		public int code ;
		public long  timeStamp ;
		public ResultMessage message;
		public ZLUserEntity user;
		public CompanyEntity companyEntity;
		/**
		 * Both members start non-null, so callers can read them even when data or company is
		 * absent.
		 */
		public GetPersonInfoInvokeItemResult(){
			user = new ZLUserEntity();
			companyEntity = new CompanyEntity();
		}
	}
}

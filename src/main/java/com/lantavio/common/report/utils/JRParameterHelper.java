/*
 * Reads a JRXML report design from a file path and turns each of its user-defined parameters into
 * a CustomReportParams entry. Built-in Jasper parameters are filtered out by exact name. Each
 * entry gets a default taken from the quoted text of the default expression, an alias that is the
 * description or else the name, and a selector key. The key is chosen first by the parameter's
 * value class and then by its description. If the file cannot be loaded, the error is printed and
 * an empty list comes back.
 */
package com.lantavio.common.report.utils;

import com.lantavio.common.report.entity.CustomReportParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

public class JRParameterHelper {
	public List<CustomReportParams> getReportParams(String jrxmlPath){
		JasperDesign jasperDesign = null;
		try {
			// A failed load leaves jasperDesign null, which the check below turns into an empty
			// result.
			jasperDesign = JRXmlLoader.load(new File(jrxmlPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<CustomReportParams> params = new ArrayList<CustomReportParams>();
		if(jasperDesign == null){
			return params;
		}
		List<JRParameter> parameters = jasperDesign.getParametersList();
		for (JRParameter p : parameters) {
			// 过滤jasper system param
			if(!isSystemParameter(p.getName())){
				CustomReportParams param = new CustomReportParams();
				param.setParamName(p.getName());
				if(p.getDefaultValueExpression() != null){
					param.setParamDefaultValue(getDefaultValue(p.getDefaultValueExpression().getText()));
				}
				param.setDescription(p.getDescription());
				param.setValueSelector(getClassValueSelector(p.getValueClassName(), p.getDescription()));
				// The alias is the description when there is one, otherwise the parameter name.
				if(p.getDescription()==null){
					param.setParamAlias(p.getName());
				}else{
					param.setParamAlias(p.getDescription());
				}
				params.add(param);
			}

		}
		return params;
	}
	/**
	 * A new list is built on each call, and matching is exact and case-sensitive, so
	 * "report_locale" is not treated as a system parameter.
	 */
	public static boolean isSystemParameter(String paramName){
		List<String> params = new ArrayList<String>();
		params.add("REPORT_LOCALE");
		params.add("JASPER_REPORT");
		params.add("REPORT_VIRTUALIZER");
		params.add("REPORT_TIME_ZONE");
		params.add("SORT_FIELDS");
		params.add("REPORT_FILE_RESOLVER");
		params.add("REPORT_SCRIPTLET");
		params.add("REPORT_PARAMETERS_MAP");
		params.add("REPORT_CONNECTION");
		params.add("REPORT_CONTEXT");
		params.add("REPORT_CLASS_LOADER");
		params.add("REPORT_DATA_SOURCE");
		params.add("REPORT_URL_HANDLER_FACTORY");
		params.add("IS_IGNORE_PAGINATION");
		params.add("FILTER");
		params.add("REPORT_FORMAT_FACTORY");
		params.add("REPORT_MAX_COUNT");
		params.add("REPORT_TEMPLATES");
		params.add("REPORT_RESOURCE_BUNDLE");
		params.add("JASPER_REPORTS_CONTEXT");
		return params.contains(paramName);
	}

	/**
	 * Loads one fixed path and discards the result.
	 */
	public static void main(String[] args) {
		JRParameterHelper helper = new JRParameterHelper();
		helper.getReportParams("F://Technician_Cost_Time.jrxml");
	}


	/**
	 * The class checks come before the name checks. So a java.lang.String parameter described as
	 * "COMPANY" gets "common_string", not "common_company". Any class and name that match nothing
	 * also fall back to "common_string". The caller passes the parameter's description as _Name.
	 */
	public String getClassValueSelector(String _class,String _Name){
		//common_string,common_int,common_date,common_company,common_user,common_organization
		String common_class="common_string";
		if("java.lang.String".equals(_class)){
			common_class="common_string";
		}else if("java.lang.Integer".equals(_class)){
			common_class="common_int";
		}else if("java.lang.Double".equals(_class)){
			common_class="common_double";
		}else if("java.util.Date".equals(_class)){
			common_class="common_date";
		}else if("java.lang.Boolean".equals(_class)){
			common_class="common_boolean";
		}else if("COMPANY".equals(_Name)){
			common_class="common_company";
		}else if("USER".equals(_Name)){
			common_class="common_user";
		}else if("ORGANIZATION".equals(_Name)){
			common_class="common_organization";
		}else if("SLAStatus".equals(_Name)){
			common_class="request_SLAStatus";
		}
		return common_class;
	}
	public String getDefaultValue(String _value){
		String common_value="null";
		// only a quoted value is extracted; otherwise the default stays "null"
		if(_value.lastIndexOf("\"") > _value.indexOf("\"")){
			// For the expression "\"East\"" this yields East. An expression with a single quote
			// has equal first and last indexes, and one with no quotes has both at -1, so in both
			// cases the result stays "null".
			common_value=_value.substring(_value.indexOf("\"")+1, _value.lastIndexOf("\""));
		}
		return common_value;
	}
}

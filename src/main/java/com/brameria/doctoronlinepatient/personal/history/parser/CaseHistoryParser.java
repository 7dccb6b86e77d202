/*
 * Turns a case history JSON reply into a CaseHistoryResponse: fastjson first binds the typed
 * fields, then the template, basic and anamnes objects are copied across and clinicalList is
 * rebuilt from the clinical array. Each clinical entry is itself an array whose elements become
 * one Clinical's content and reply. Input that parses to nothing yields null, and any exception is
 * printed and swallowed, so callers must check the result.
 */
package com.brameria.doctoronlinepatient.personal.history.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.personal.history.bean.CaseHistoryResponse;
import com.brameria.doctoronlinepatient.personal.history.bean.Clinical;

import java.util.ArrayList;

public class CaseHistoryParser extends BaseParser<CaseHistoryResponse> {

    @Override
    public CaseHistoryResponse parse(String json) {
        CaseHistoryResponse parser = null;

        try {
            // Parsed once as a tree so the named keys can be read; a null tree skips every step
            // and the method returns null.
            JSONObject jsonObject = JSONObject.parseObject(json);
            if (jsonObject != null) {
                // The second, typed parse binds the response's other fields from the same text
                // onto a fresh object.
                parser = JSONObject.parseObject(json, CaseHistoryResponse.class);

                if (jsonObject.get("template") != null) {
                    parser.template = jsonObject.getJSONObject("template");
                }

                if (jsonObject.get("basic") != null) {
                    parser.basic = jsonObject.getJSONObject("basic");
                }

                if (jsonObject.get("anamnes") != null) {
                    parser.anamnes = jsonObject.getJSONObject("anamnes");
                }

                JSONArray jsonArray = null;
                if (jsonObject.get("clinical") != null) {

                    jsonArray = jsonObject.getJSONArray("clinical");
                    if (jsonArray != null && jsonArray.size() > 0) {
                        Clinical clinical = null;

                        // Created only for a non-empty array, so otherwise clinicalList stays the
                        // response's empty list.
                        parser.clinicalList = new ArrayList<Clinical>();

                        // each entry is a pair: [content, reply]; an entry without a reply holds
                        // only the content
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONArray tmpArray = jsonArray.getJSONArray(i);

                            if (tmpArray != null && tmpArray.size() > 0) {
                                clinical = new Clinical();
                                clinical.contentMap = tmpArray.getJSONObject(0);
                                // A one-element entry leaves replyMap null, which the adapter then
                                // shows as not replied.
                                clinical.replyMap = tmpArray.size() > 1 ? tmpArray.getJSONObject(1) : null;
                            }
                            parser.clinicalList.add(clinical);
                        }

                    }
                }
            }
        } catch (Exception e) {
            // Only printed: a failure before the typed bind returns null, and a later one returns
            // the partly filled response.
            e.printStackTrace();
        }
        return parser;
    }
}

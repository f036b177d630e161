/*
 * Writes controller results to the servlet response as JSON, BSON or XML, chosen by the request's
 * format parameter, for both ordinary and asynchronous requests. Callers hand a result to
 * outputObject, output or errorOutput. Each routes to a ControllerUtil writer after recording
 * elapsed request time through outRspOverTimeInfo, and a failure while writing becomes an
 * UNKNOWN_ERROR_1 error response. The AsyncContext overloads call the response/request forms and
 * then complete the context, so callers should not complete it again. getAsyncContext starts async
 * processing with the asyncOverTime timeout and a listener that writes timeout and error
 * responses; getPager builds paging settings from request parameters.
 */
package com.lanvotro.common.web.controller;

import com.lanvotro.common.base.CommonErrorCode;
import com.lanvotro.common.base.Constants;
import com.lanvotro.common.exception.ResultException;
import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.json.binary.BSONObject;
import com.lanvotro.common.log.Log;
import com.lanvotro.common.message.ITransferObject;
import com.lanvotro.common.message.protocol.BSONTransferObject;
import com.lanvotro.common.util.ControllerUtil;
import com.lanvotro.common.util.JSONObjUtil;
import com.lanvotro.common.util.ParameterUtil;
import com.lanvotro.common.util.StringUtil;
import com.lanvotro.common.util.XmlUtil;
import com.lanvotro.common.vo.PageVO;
import com.lanvotro.common.vo.ResultVO;
import com.lanvotro.common.web.StatisticsManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 通用Controller
 *
 *
 */
public class BaseController
{

    /**
     * Values of the format parameter are compared with equals, so matching is case-sensitive;
     * "BSON" is not recognised and falls through to JSON.
     */
    public static final String FORMAT_BSON = "bson";

    public static final String FORMAT_JSON = "json";

    public static final String FORMAT_XML = "xml";

    /**
     * Name of the request parameter that every output path reads to pick the encoding; absent or
     * unrecognised values produce JSON.
     */
    public static final String FORMAT = "format";

    //超时时间(毫秒)
    private int asyncOverTime = 60 * 1000;

    /**
     * 获取指定语言环境
     *
     * @param request
     * @return
     */
    public Locale getLocale(ServletRequest request)
    {
        // Delegates entirely to ControllerUtil; this class adds no locale rules of its own.
        return ControllerUtil.getLocale(request);
    }

    /**
     * 输出异常
     *
     * @param ac
     */
    public void errorOutput(AsyncContext ac, int errorCode)
    {
        // The error is written first and the context completed afterwards; completing first would
        // leave no response to write to.
        this.errorOutput(ac.getResponse(), ac.getRequest(), errorCode);
        ac.complete();
    }

    /**
     * 输出异常
     *
     * @param response
     * @param request
     */
    public void errorOutput(ServletResponse response, ServletRequest request, int errorCode)
    {
        // Passing null arguments means the error message is built from the code alone.
        errorOutput(response, request, errorCode, null);
    }

    /**
     * 输出异常
     *
     * @param ac
     * @param e
     */
    public void errorOutput(AsyncContext ac, ResultException e)
    {
        this.errorOutput(ac.getResponse(), ac.getRequest(), e);
        ac.complete();
    }

    /**
     * 输出异常
     *
     * @param response
     * @param request
     * @param e
     */
    public void errorOutput(ServletResponse response, ServletRequest request, ResultException e)
    {
        try
        {
            // The ResultVO carried by the exception is written like a normal result, so its own
            // code decides the success or error layout in output.
            this.output(response, request, e.getResult());
        }
        catch (Exception e1)
        {
            Log.error(this.getClass(), e1);
            // Fallback if writing the carried result fails: the exception's short description
            // becomes the message argument of a generic error.
            errorOutput(response, request, CommonErrorCode.UNKNOWN_ERROR_1, new Object[]{StringUtil.getExceptionSimpleInfo(e1)});
        }
    }

    /**
     * 输出异常
     *
     * @param ac
     * @param errorCode
     * @param objs
     */
    public void errorOutput(AsyncContext ac, int errorCode, Object[] objs)
    {
        // Same write-then-complete order as the other AsyncContext overloads.
        errorOutput(ac.getResponse(), ac.getRequest(), errorCode, objs);
        ac.complete();
    }

    /**
     * 输出异常
     *
     * @param response
     * @param request
     * @param errorCode
     * @param objs
     */
    public void errorOutput(ServletResponse response, ServletRequest request, int errorCode, Object[] objs)
    {
        // 统计响应异常超时
        outRspOverTimeInfo(request);
        //默认参数
        String format = request.getParameter(FORMAT);

        // Format selection mirrors the success paths: null or "json" gives JSON, "bson" and "xml"
        // their own writers, and anything else JSON.
        if (format == null || FORMAT_JSON.equals(format))
        {
            // An error code of 1 is sent as 0; every other code, including 0, is passed through
            // unchanged, so errorOutput(…, 1) and errorOutput(…, 0) produce the same code.
            ControllerUtil.errorOutputJSON(response, request, errorCode == 1 ? 0 : errorCode, objs);
        }
        else if (FORMAT_BSON.equals(format))
        {
            ControllerUtil.errorOutputBSON(response, request, errorCode == 1 ? 0 : errorCode, objs);
        }
        else if (FORMAT_XML.equals(format))
        {
            ControllerUtil.errorOutputXML(response, request, errorCode == 1 ? 0 : errorCode, objs);
        }
        else
        {
            ControllerUtil.errorOutputJSON(response, request, errorCode == 1 ? 0 : errorCode, objs);
        }
    }

    /**
     * 输出异常
     *
     * @param response
     * @param request
     * @param e
     */
    public void exceptionOutput(ServletResponse response, ServletRequest request, Exception e)
    {
        // Every exception is logged before any response is written, whichever branch follows.
        Log.error(this.getClass(), e);

        // When async processing has started, the AsyncContext variants are used so the context is
        // completed after the error is written; otherwise the plain response is written and
        // nothing is completed.
        if (request.isAsyncStarted())
        {
            if (e instanceof ResultException)
            {
                // A ResultException carries a prepared ResultVO, which is written as-is instead of
                // being wrapped in UNKNOWN_ERROR_1.
                output(request.getAsyncContext(), ((ResultException) e).getResult());
            }
            else
            {
                errorOutput(request.getAsyncContext(), CommonErrorCode.UNKNOWN_ERROR_1, new Object[]{StringUtil.getExceptionSimpleInfo(e)});
            }
        }
        else
        {
            if (e instanceof ResultException)
            {
                output(response, request, ((ResultException) e).getResult());
            }
            else
            {
                errorOutput(response, request, CommonErrorCode.UNKNOWN_ERROR_1,
                        new Object[]{StringUtil.getExceptionSimpleInfo(e)});
            }
        }
    }


    /**
     * 输出对象
     *
     * @param ac
     * @param result
     */
    public void outputObject(AsyncContext ac, Object result)
    {
        // Dispatch order matters: transfer objects are tested before String, ResultVO and List. A
        // value matching none of these, null included, ends in the error branch.
        if (result instanceof ITransferObject)
        {
            String format = ac.getRequest().getParameter(FORMAT);
            ITransferObject obj = (ITransferObject) result;
            //bson
            if (FORMAT_BSON.equals(format) && obj instanceof BSONTransferObject)
            {
                outputBSON(ac, ((BSONTransferObject) obj).getBsonObject());
            }
            else
            {
                outputByJSONString(ac, format, obj.getContent());
            }
        }
        else if (result instanceof String)
        {
            outputByJSONString(ac, ac.getRequest().getParameter(FORMAT), (String) result);
        }
        else if (result instanceof ResultVO)
        {
            output(ac, (ResultVO) result);
        }
        else if (result instanceof List)
        {
            // A bare List is written with no paging information.
            output(ac, (List<?>) result, null);
        }
        else
        {
            // A null result reaches this branch too, because null fails every instanceof test
            // above; it is reported as type:null.
            Log.error(BaseController.class, "type:" + (result == null ? null : result.getClass()) + " output convert error ");
            errorOutput(ac, CommonErrorCode.UNKNOWN_ERROR_1, new Object[]{"type:" + (result == null ? null : result.getClass()) + " output convert error "});
        }
    }

    /**
     * 输出对象
     *
     * @param response
     * @param request
     * @param result
     */
    public void outputObject(ServletResponse response, ServletRequest request, Object result)
    {
        // Same dispatch as the async overload, but nothing is completed; the caller owns the
        // response lifecycle.
        if (result instanceof ITransferObject)
        {
            String format = request.getParameter(FORMAT);
            ITransferObject obj = (ITransferObject) result;
            //bson
            if (FORMAT_BSON.equals(format) && obj instanceof BSONTransferObject)
            {
                // Expiry argument null here; every string and transfer-object path in this class
                // passes null, while the ResultVO and List wrappers pass 0.
                ControllerUtil.outputBSON(response, request, ((BSONTransferObject) obj).getBsonObject(), null);
            }
            else
            {
                outputByJSONString(response, request, format, obj.getContent());
            }
        }
        else if (result instanceof String)
        {
            outputByJSONString(response, request, request.getParameter(FORMAT), (String) result);
        }
        else if (result instanceof ResultVO)
        {
            output(response, request, (ResultVO) result);
        }
        else if (result instanceof List)
        {
            output(response, request, (List<?>) result, null);
        }
        else
        {
            errorOutput(response, request, CommonErrorCode.UNKNOWN_ERROR_1, new Object[]{"type:" + (result == null ? null : result.getClass()) + " output convert error "});
        }
    }

    /**
     * 输出AJAX操作结果
     *
     * @param ac
     * @param result
     */
    public void output(AsyncContext ac, ResultVO result)
    {
        // The synchronous output catches its own failures, so completion is always reached after a
        // response has been attempted.
        this.output(ac.getResponse(), ac.getRequest(), result);
        ac.complete();
    }

    /**
     * 输出AJAX操作结果
     *
     * @param response
     * @param request
     * @param result
     */
    public void output(ServletResponse response, ServletRequest request, ResultVO result)
    {
        try
        {
            // Expiry value 0 is passed for plain result output.
            this.output(response, request, result, 0);
        }
        catch (Exception e)
        {
            Log.error(BaseController.class, e);
            // Exceptions from the worker, including a NullPointerException from a null result's
            // getCode, become an UNKNOWN_ERROR_1 response carrying the exception's short
            // description.
            errorOutput(response, request, CommonErrorCode.UNKNOWN_ERROR_1, new Object[]{StringUtil.getExceptionSimpleInfo(e)});
        }

    }

    /**
     * 输出ajax json数据
     *
     * @param ac
     * @param json
     */
    public void outputJSON(AsyncContext ac, String json)
    {
        try
        {
            // 统计响应异常超时
            outRspOverTimeInfo(ac.getRequest());

            // Written with a null expiry, like the other string-based writers.
            ControllerUtil.outputJSON(ac.getResponse(), ac.getRequest(), json, null);
        }
        catch (Exception e)
        {
            // The error is written without completing; the finally block completes the context once.
            errorOutput(ac.getResponse(), ac.getRequest(), CommonErrorCode.UNKNOWN_ERROR_1, new Object[]{StringUtil.getExceptionSimpleInfo(e)});
        }
        finally
        {
            ac.complete();
        }
    }

    /**
     * 输出bson数据
     *
     * @param ac
     * @param bson
     */
    public void outputBSON(AsyncContext ac, BSONObject bson)
    {
        try
        {
            // 统计响应异常超时
            outRspOverTimeInfo(ac.getRequest());

            // A BSONObject is handed over directly; no JSON parsing happens on this path.
            ControllerUtil.outputBSON(ac.getResponse(), ac.getRequest(), bson, null);
        }
        catch (Exception e)
        {
            errorOutput(ac.getResponse(), ac.getRequest(), CommonErrorCode.UNKNOWN_ERROR_1, new Object[]{StringUtil.getExceptionSimpleInfo(e)});
        }
        finally
        {
            // The finally block completes the context once, whether the write succeeded or the
            // error response replaced it.
            ac.complete();
        }
    }

    /**
     * 输出xml数据
     *
     * @param ac
     * @param xmlStr
     */
    public void outputXML(AsyncContext ac, String xmlStr)
    {
        try
        {
            // 统计响应异常超时
            outRspOverTimeInfo(ac.getRequest());

            ControllerUtil.outputXML(ac.getResponse(), ac.getRequest(), xmlStr, null);
        }
        catch (Exception e)
        {
            errorOutput(ac.getResponse(), ac.getRequest(), CommonErrorCode.UNKNOWN_ERROR_1, new Object[]{StringUtil.getExceptionSimpleInfo(e)});
        }
        finally
        {
            ac.complete();
        }
    }

    /**
     * 输出AJAX操作结果（非集合）
     *
     * @param ac
     * @param result
     * @param expiresTime
     */
    public void output(AsyncContext ac, ResultVO result, Integer expiresTime)
    {
        // try/finally rather than write-then-complete, so the context is completed even when the
        // error response itself throws.
        try
        {
            this.output(ac.getResponse(), ac.getRequest(), result, expiresTime);
        }
        catch (Exception e)
        {
            errorOutput(ac.getResponse(), ac.getRequest(), CommonErrorCode.UNKNOWN_ERROR_1, new Object[]{StringUtil.getExceptionSimpleInfo(e)});
        }
        finally
        {
            ac.complete();
        }
    }

    /**
     * 输出AJAX操作结果（非集合）
     *
     * @param expiresTime
     * @param response
     * @param request
     * @param result
     * @throws Exception
     */
    public void output(ServletResponse response, ServletRequest request, ResultVO result, Integer expiresTime)
            throws Exception
    {
        //默认参数
        String format = request.getParameter(FORMAT);
        // The locale is used only to render successful JSON via toLocaleString; error JSON below
        // is rendered with toString, and BSON and XML ignore it.
        Locale locale = ControllerUtil.getD1xnLocale(request);

        // 统计响应异常超时
        outRspOverTimeInfo(request);

        // Codes 0 and 1 both count as success and use the result's own layout. Any other code goes
        // through getErrorJSON/getErrorXML, which also receive the request. For example, a code of
        // 1 takes the first branch, and a code of 5 takes the second.
        if (result.getCode() == 0 || result.getCode() == 1)
        {
            if (format == null || FORMAT_JSON.equals(format))
            {
                ControllerUtil.outputJSON(response, request,
                        JSONObjUtil.getJSON(result).toLocaleString(locale), expiresTime);
            }
            else if (FORMAT_BSON.equals(format))
            {
                // The BSON body is built from the same JSON object as the JSON path, so both
                // encodings carry the same fields.
                ControllerUtil.outputBSON(response, request, new BSONObject(JSONObjUtil.getJSON(result)), expiresTime);
            }
            else if (FORMAT_XML.equals(format))
            {
                ControllerUtil.outputXML(response, request, XmlUtil.getXML(result), expiresTime);
            }
            else
            {
                ControllerUtil.outputJSON(response, request,
                        JSONObjUtil.getJSON(result).toLocaleString(locale), expiresTime);
            }
        }
        else
        {
            if (format == null || FORMAT_JSON.equals(format))
            {
                // Error results are rendered with toString, not toLocaleString, so the request
                // locale does not affect them here.
                ControllerUtil.outputJSON(response, request, JSONObjUtil.getErrorJSON(result, request).toString(),
                        expiresTime);
            }
            else if (FORMAT_BSON.equals(format))
            {
                ControllerUtil.outputBSON(response, request,
                        new BSONObject(JSONObjUtil.getErrorJSON(result, request)), expiresTime);
            }
            else if (FORMAT_XML.equals(format))
            {
                ControllerUtil.outputXML(response, request, XmlUtil.getErrorXML(result, request), expiresTime);
            }
            else
            {
                ControllerUtil.outputJSON(response, request, JSONObjUtil.getErrorJSON(result, request).toString(),
                        expiresTime);
            }
        }
    }

    /**
     * 输出AJAX操作结果（集合）
     *
     * @param ac
     * @param listVo
     * @param page
     */
    public void output(AsyncContext ac, List<?> listVo, PageVO page)
    {
        // The synchronous overload catches its own failures, so the context is completed after a
        // response has been attempted.
        this.output(ac.getResponse(), ac.getRequest(), listVo, page);
        ac.complete();
    }

    /**
     * 输出AJAX操作结果（集合）
     *
     * @param response
     * @param request
     * @param listVo
     * @param page
     */
    public void output(ServletResponse response, ServletRequest request, List<?> listVo, PageVO page)
    {
        try
        {
            // Expiry 0 is passed, as in the ResultVO wrapper.
            this.output(response, request, listVo, page, 0);
        }
        catch (Exception e)
        {
            errorOutput(response, request, CommonErrorCode.UNKNOWN_ERROR_1, new Object[]{StringUtil.getExceptionSimpleInfo(e)});
        }
    }

    /**
     * 输出AJAX操作结果（集合）
     *
     * @param ac
     * @param listVo
     * @param page
     * @param expiresTime
     */
    public void output(AsyncContext ac, List<?> listVo, PageVO page, Integer expiresTime)
    {
        // The try/finally guarantees a single completion even if the error path throws.
        try
        {
            this.output(ac.getResponse(), ac.getRequest(), listVo, page, expiresTime);
        }
        catch (Exception e)
        {
            errorOutput(ac.getResponse(), ac.getRequest(), CommonErrorCode.UNKNOWN_ERROR_1, new Object[]{StringUtil.getExceptionSimpleInfo(e)});
        }
        finally
        {
            ac.complete();
        }
    }

    /**
     * 输出AJAX操作结果（集合）
     *
     * @param expiresTime
     * @param response
     * @param request
     * @param listVo
     * @param page
     * @throws Exception
     */
    public void output(ServletResponse response, ServletRequest request, List<?> listVo, PageVO page,
                       Integer expiresTime) throws Exception
    {
        // 统计响应异常超时
        outRspOverTimeInfo(request);
        //默认参数
        String format = request.getParameter(FORMAT);
        Locale locale = ControllerUtil.getD1xnLocale(request);

        // Lists always report code 0. There is no error layout here; failures surface only as
        // exceptions, which the wrappers turn into UNKNOWN_ERROR_1.
        if (format == null || FORMAT_JSON.equals(format))
        {
            // The envelope is built by string concatenation around the list JSON, giving a body
            // that starts with {"code":0,"list": and ends with }.
            String json = "{\"code\":0,\"list\":" + JSONObjUtil.getJSON(listVo, page).toLocaleString(locale) + "}";
            //输出JSON
            ControllerUtil.outputJSON(response, request, json, expiresTime);
        }
        else if (FORMAT_BSON.equals(format))
        {
            // The BSON envelope holds the same two keys as the JSON form, but the list value is
            // the JSON object itself, not its locale-rendered string.
            BSONObject bson = new BSONObject();
            bson.put("code", 0);
            bson.put("list", JSONObjUtil.getJSON(listVo, page));
            //输出BSON
            ControllerUtil.outputBSON(response, request, bson, expiresTime);
        }
        else if (FORMAT_XML.equals(format))
        {
            StringBuffer sb = new StringBuffer();
            // The XML envelope always declares code 0 and msg OK; the list XML from XmlUtil sits
            // inside the rsp element.
            sb.append("<rsp code=\"0\" msg=\"OK\">");
            sb.append(XmlUtil.getXML(listVo, page));
            sb.append("</rsp>");
            //输出xml
            ControllerUtil.outputXML(response, request, sb.toString(), expiresTime);
        }
        else
        {
            // Unrecognised formats fall back to the same JSON envelope as the json format.
            String json = "{\"code\":0,\"list\":" + JSONObjUtil.getJSON(listVo, page).toLocaleString(locale) + "}";
            //输出JSON
            ControllerUtil.outputJSON(response, request, json, expiresTime);
        }
    }


    public AsyncContext getAsyncContext(ServletResponse response, ServletRequest request)
    {
        // Starts async processing with the given request and response; asyncOverTime is read now,
        // so a later setAsyncOverTime affects only contexts started afterwards.
        AsyncContext ac = request.startAsync(request, response);
        ac.setTimeout(this.asyncOverTime);

        // The listener lets timeouts and container errors produce a client response instead of
        // leaving the connection open until the container gives up.
        ac.addListener(new AsyncListener()
        {
            @Override
            public void onTimeout(AsyncEvent event) throws IOException
            {
                // The cast assumes an HTTP request; it is needed only to log the request URI.
                HttpServletRequest req = (HttpServletRequest) event.getAsyncContext().getRequest();
                // asyncOverTime is read again when the timeout fires, so the logged value is the
                // field's current value, which may differ from the timeout that applied.
                Log.error(AsyncContext.class, req.getRequestURI() + " async overtime:" + asyncOverTime);
                // A RES_OVER_TIME_ERROR response is written and the context then completed in the
                // next step, so the request ends with an error body.
                errorOutput(event.getAsyncContext().getResponse(), req, CommonErrorCode.RES_OVER_TIME_ERROR);
                event.getAsyncContext().complete();
            }

            @Override
            public void onStartAsync(AsyncEvent event) throws IOException
            {

            }

            @Override
            public void onError(AsyncEvent event) throws IOException
            {
                // The throwable is wrapped in a new Exception before logging.
                Log.error(AsyncContext.class, new Exception(event.getThrowable()));
                // The throwable's message is appended to a fixed prefix and passed as the message
                // argument of UNKNOWN_ERROR_1.
                errorOutput(event.getAsyncContext().getResponse(), event.getAsyncContext().getRequest(),
                        CommonErrorCode.UNKNOWN_ERROR_1,
                        new Object[]{"AsyncContext onError@" + event.getThrowable().getMessage()});
                event.getAsyncContext().complete();
            }

            @Override
            public void onComplete(AsyncEvent event) throws IOException
            {
            }
        });

        return ac;
    }
    //-------------------------------------------------------------------------------
    //--------------------------------Utils------------------------------------------
    //-------------------------------------------------------------------------------

    protected String getCodeMsg(int code, ServletRequest request)
    {
        // Null is passed as the third argument, so only the code and request feed the message
        // lookup.
        return ControllerUtil.getCodeMsg(code, request, null);
    }

    /**
     * 获取真实IP
     * @param request
     * @return
     */
    protected String getRemoteAddr(HttpServletRequest request)
    {

        // Resolution of the client address is done entirely in ControllerUtil.
        return ControllerUtil.getRemoteAddr(request);
    }

    /**
     * 获取用户签名中重的排序后字符
     *
     * @param request
     * @return
     */
    protected static String getSignPlaintext(ServletRequest request)
    {
        // Static because it uses only the request and ControllerUtil, with no controller state.
        return ControllerUtil.getSignPlaintext(request);
    }

    /**
     * 获取分页信息
     *
     * @param request
     * @return
     */
    protected PageVO getPager(ServletRequest request)
    {
        // The defaults are 10 rows per page and page 1.
        return getPager(request, 10, 1);
    }

    /**
     * 获取分页信息
     *
     * @param request
     * @param defaultNumber
     * @param defaultCurrentPage
     * @return
     */
    protected PageVO getPager(ServletRequest request, int defaultNumber, int defaultCurrentPage)
    {
        PageVO pager = new PageVO();

        int number = defaultNumber;
        int currentPage = defaultCurrentPage;

        // Each parameter replaces its default only when ParameterUtil accepts it as an integer.
        // For ?currentPage=3&number=abc, the result is page 3 with 10 rows. No bounds are applied
        // to accepted values here.
        if (ParameterUtil.isInteger(request.getParameter("currentPage")))
        {
            currentPage = Integer.parseInt(request.getParameter("currentPage"));
        }
        if (ParameterUtil.isInteger(request.getParameter("number")))
        {
            number = Integer.parseInt(request.getParameter("number"));
        }

        // The number parameter sets the row count per page and currentPage sets the requested page
        // number.
        pager.setIPageRowCount(number);
        pager.setIRequestPageNum(currentPage);

        return pager;
    }

    /**
     * 统计响应异常超时
     *
     * @param request
     */
    private void outRspOverTimeInfo(ServletRequest request)
    {
        try
        {
            // Statistics are recorded only when an earlier step stored the request start time
            // under Constants.REQUEST_TIME. The cast requires that attribute to be a Long.
            Long reqTime = (Long) request.getAttribute(Constants.REQUEST_TIME);

            if (reqTime != null)
            {
                // 统计响应异常超时
                StatisticsManager.countRequestTime(request, System.currentTimeMillis() - reqTime);
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a non-Long attribute, is logged and swallowed so statistics
            // never stop the response from being written.
            Log.error(this.getClass(), e);
        }
    }

    /**
     * 输出JSON字符串
     *
     * @param ac
     * @param format
     * @param jsonString
     */
    private void outputByJSONString(AsyncContext ac, String format, String jsonString)
    {
        // This method does not record timing itself, because the async outputJSON/BSON/XML methods
        // do, and they catch their own write errors and complete the context. Only parsing
        // failures from new JSONObject or XmlUtil reach the catch below, before anything is
        // completed.
        try
        {
            if (format == null || FORMAT_JSON.equals(format))
            {
                outputJSON(ac, jsonString);
            }
            else if (FORMAT_BSON.equals(format))
            {
                outputBSON(ac, new BSONObject(new JSONObject(jsonString)));
            }
            else if (FORMAT_XML.equals(format))
            {
                outputXML(ac, XmlUtil.getXML(new JSONObject(jsonString)));
            }
            else
            {
                outputJSON(ac, jsonString);
            }
        }
        catch (Exception e)
        {
            Log.error(this.getClass(), e);
            // The error message quotes the JSON text, cut to its first 200 characters. A
            // 500-character string is sent as its first 200; a string shorter than 200 is sent
            // whole.
            errorOutput(ac, CommonErrorCode.UNKNOWN_ERROR_1, new Object[]{"json:" + (jsonString.length() < 200 ? jsonString :
                    jsonString.subSequence(0, 200))});
        }
    }

    /**
     * 输出JSON字符串
     *
     * @param response
     * @param request
     * @param format
     * @param jsonString
     */
    private void outputByJSONString(ServletResponse response, ServletRequest request, String format, String jsonString)
    {
        // Unlike the async overload, this one records timing itself, since it calls ControllerUtil
        // directly.
        try
        {
            // 统计响应异常超时
            outRspOverTimeInfo(request);

            if (format == null || FORMAT_JSON.equals(format))
            {
                ControllerUtil.outputJSON(response, request, jsonString, null);
            }
            else if (FORMAT_BSON.equals(format))
            {
                // Non-JSON formats parse the string first, so malformed JSON lands in the catch
                // and is reported with a truncated excerpt.
                ControllerUtil.outputBSON(response, request, new BSONObject(new JSONObject(jsonString)), null);
            }
            else if (FORMAT_XML.equals(format))
            {
                ControllerUtil.outputXML(response, request, XmlUtil.getXML(new JSONObject(jsonString)), null);
            }
            else
            {
                ControllerUtil.outputJSON(response, request, jsonString, null);
            }
        }
        catch (Exception e)
        {
            Log.error(this.getClass(), e);
            // The same 200-character truncation as the async overload; nothing is completed
            // because there is no async context here.
            errorOutput(response, request, CommonErrorCode.UNKNOWN_ERROR_1, new Object[]{"json:" + (jsonString.length() < 200 ? jsonString : jsonString
                    .subSequence(0, 200))});
        }
    }

    /**
     * The value is in milliseconds and is read by getAsyncContext each time a context is started,
     * so setting it changes the timeout of later contexts only.
     */
    public void setAsyncOverTime(int asyncOverTime)
    {
        this.asyncOverTime = asyncOverTime;
    }
}

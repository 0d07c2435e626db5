/*
 * Casts a generic request message to the concrete type a handler needs. When the cast fails, each
 * method writes an error code and its text into the response and returns null, or the default
 * server id, so callers must check the result or the response before going on.
 */
package cn.com.brivotia.netsign.base.processors.util;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;

public class MessageConvertor {
    public static AdminMessage convertAdminMessage(AbstractMessage request, AbstractMessage res) {
        AdminMessage req = null;
        try {
            req = (AdminMessage) request;
        } catch (ClassCastException ex) {
            res.setResult(ErrorInfoRes.INVALID_MSG_STRUCT);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_MSG_STRUCT));
        }
        return req;
    }

    public static String convertServerId(AdminMessage req, AdminMessage res) {
        // Kept as the result when the content is not a String; a null content passes the cast and
        // returns null.
        String id = "NetSignServer";

        try {
            id = (String) req.getContent();
        } catch (ClassCastException e) {
            res.setResult(ErrorInfoRes.INVALID_MSG_CONTENT);
            // The error text appends the content's toString, so a bad content value is echoed back
            // in the response.
            res.setErrMsg(new StringBuilder(String.valueOf(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_MSG_CONTENT))).append(": ").append(req.getContent().toString()).toString());
        }

        return id;
    }

    public static NSMessage convertNSMessage(AbstractMessage request, AbstractMessage res) {
        NSMessage req = null;
        try {
            req = (NSMessage) request;
        } catch (ClassCastException ex) {
            res.setResult(ErrorInfoRes.INVALID_MSG_STRUCT);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_MSG_STRUCT));
        }
        return req;
    }

    public static NSMessageOpt convertNSMessageOpt(AbstractMessage request, AbstractMessage res) {
        NSMessageOpt req = null;
        try {
            req = (NSMessageOpt) request;
        } catch (ClassCastException ex) {
            res.setResult(ErrorInfoRes.INVALID_MSG_STRUCT);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_MSG_STRUCT));
        }
        return req;
    }
}

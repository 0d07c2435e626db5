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
            res.setResult(-100003);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(-100003));
        }
        return req;
    }

    public static String convertServerId(AdminMessage req, AdminMessage res) {
        String id = "NetSignServer";

        try {
            id = (String) req.getContent();
        } catch (ClassCastException e) {
            res.setResult(-100010);
            res.setErrMsg(new StringBuilder(String.valueOf(ErrorInfoRes.getErrorInfo(-100010))).append(": ").append(req.getContent().toString()).toString());
        }

        return id;
    }

    public static NSMessage convertNSMessage(AbstractMessage request, AbstractMessage res) {
        NSMessage req = null;
        try {
            req = (NSMessage) request;
        } catch (ClassCastException ex) {
            res.setResult(-100003);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(-100003));
        }
        return req;
    }

    public static NSMessageOpt convertNSMessageOpt(AbstractMessage request, AbstractMessage res) {
        NSMessageOpt req = null;
        try {
            req = (NSMessageOpt) request;
        } catch (ClassCastException ex) {
            res.setResult(-100003);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(-100003));
        }
        return req;
    }
}

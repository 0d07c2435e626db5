package com.landania.security;

import com.landania.security.pojo.BaseResult;

/**
 * Shared lifecycle for business and admin clients: init before use, close when done.
 */
public interface MsSignServerBaseApi {

    /**
     * 技术类型第一套
     */
    BaseResult init(String technicalType);

    /**
     * 技术类型第二套 --- 可以动态配置配置
     *
     * @param technicalType
     * @param ip
     * @param port
     * @param charset
     */
    BaseResult init(String technicalType, String ip, int port,String charset);


    /**
     * 关闭客户端
     */
    BaseResult close();

}

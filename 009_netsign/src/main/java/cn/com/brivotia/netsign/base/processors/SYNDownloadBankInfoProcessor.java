package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.Processor;

/**
 * A peer asks for bank information (SYN framework): the bank entries, with their certificates, as SYNDownloadCert gives
 * them.
 */
public class SYNDownloadBankInfoProcessor extends SYNDownloadCertProcessor implements Processor {
}

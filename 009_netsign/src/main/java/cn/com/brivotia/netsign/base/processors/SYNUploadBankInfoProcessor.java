package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.Processor;

/**
 * A peer's upload of bank information (SYN framework): a bank entry with or without its certificate, which the list takes
 * as SYNUploadCert does (a new entry is added, an existing one gets the name and blacklist flag).
 */
public class SYNUploadBankInfoProcessor extends SYNUploadCertProcessor implements Processor {
}

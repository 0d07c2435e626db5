package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;

import java.security.cert.X509Certificate;

import unnamed.Request;
import unnamed.Response;

/**
 * Envelope processor whose compose step returns several byte arrays rather than one. Each member
 * throws Error.
 */
public class MakePCACTYSHEnvelopeProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public MakePCACTYSHEnvelopeProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type MakePCACTYSHEnvelopeProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	public MakePCACTYSHEnvelopeProcessor(ServerChannel channel) {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type MakePCACTYSHEnvelopeProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	@Override
	public void setChannel(ServerChannel channel) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public Response process(Request arg0) {
		throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
	}

	/**
	 * Takes the content, the encryption algorithm, the certificate and a key store alias, and
	 * returns a byte[][].
	 */
	private byte[][] composeEnvelopedMsg(byte[] content, String encalg, X509Certificate enccert, String keystorealias,
			AbstractMessage request) {
		throw new Error("Unresolved compilation problem: \n");
	}

}

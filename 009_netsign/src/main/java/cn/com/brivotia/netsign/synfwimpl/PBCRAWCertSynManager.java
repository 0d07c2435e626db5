package cn.com.brivotia.netsign.synfwimpl;

import cn.com.brivotia.netsign.SynLogger;
import cn.com.brivotia.synfw.SynConfig;
import cn.com.brivotia.synfw.SynManager;
import cn.com.brivotia.synfw.Task;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * The sync manager of the RAW-cert lists: hands each task to an emissary per peer of nssyn.xml and keeps which peers
 * are online (greeted with SYNShakeHands, gone with SYNSayGoodbye).
 */
public class PBCRAWCertSynManager implements SynManager {
	private Set online = new HashSet();

	/** Greets every peer; the peers that answer are online. */
	public void initSYN() {
		// Peers are greeted one after another, so an unreachable peer delays the next by its
		// timeout.
		for (Iterator it = SynConfig.getHosts().iterator(); it.hasNext();) {
			PBCRAWCertSynEmissary emissary = new PBCRAWCertSynEmissary((HostOfRAWCert) it.next());
			CertSYNParameters p = new CertSYNParameters(null, null, null);
			// A fresh uuid for each greeting. The peer counts as online only if its answer echoes
			// this uuid.
			p.setUuid(UUID.randomUUID().toString());
			CertSYNResult rs = emissary.send("SYNShakeHandsProcessor", p);
			setOnline(emissary.getHost().getName(), rs.getResult() >= 0 && p.getUuid().equals(rs.getUuid()));
		}
	}

	public synchronized boolean isOnline() {
		return !online.isEmpty();
	}

	/** The peers hold no run mode of a management server: none. */
	public String getStatusAfterStart() {
		return null;
	}

	public synchronized void setOnline(String host, boolean on) {
		if (on)
			online.add(host);
		else
			online.remove(host);
		SynLogger.log("Peer " + host + (on ? " online" : " offline"));
	}

	public void addTask(Task task) {
		// Any other Task type throws ClassCastException here. Every configured peer gets the task,
		// online or not, and the results are only logged by the emissary.
		CertTask ct = (CertTask) task;
		for (Iterator it = SynConfig.getHosts().iterator(); it.hasNext();)
			new PBCRAWCertSynEmissary((HostOfRAWCert) it.next()).send(ct.getProcessor(), ct.getParameters());
	}
}

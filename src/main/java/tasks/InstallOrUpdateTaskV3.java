/*
 * Extends the first install so that, after it succeeds, the old run-at-init entry is removed when
 * the install path differs from the old one. cleanDaliScript deletes two autostart files under the
 * user's home through bash, waiting for each command to finish.
 */
package tasks;

import org.apache.log4j.Logger;

import ixbedor.OSUtil;

public class InstallOrUpdateTaskV3 extends InstallOrUpdateTaskV2 {

	public static final Logger log = Logger.getLogger(InstallOrUpdateTaskV3.class);

	@Override
	protected boolean doFirstInstall() {
		if (log.isDebugEnabled()) {
			log.debug("doFirstInstall() - starting");
		}
		boolean result = super.doFirstInstall();

		if (result) {
			if (isMigration()) {
				OSUtil.removeOldRunAtInit();
			}
		}

		return result;
	}

	protected boolean isMigration() {
		return !OSUtil.getInstallPath().equals(OSUtil.getOldInstallPath());
	}

	protected void cleanDaliScript() {
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(new String[] { "/bin/bash", "-c", "rm -f $HOME/.config/autostart/clienteDaliScript" });
			p.waitFor();
			p = Runtime.getRuntime().exec(new String[] { "/bin/bash", "-c", "rm -f $HOME/.config/autostart/ClienteDali.desktop" });
			p.waitFor();
		} catch (Exception e) {
			log.error("cleanDaliScript()", e);
		} finally {
			if (p != null) {
				p.destroy();
			}
		}
	}
}

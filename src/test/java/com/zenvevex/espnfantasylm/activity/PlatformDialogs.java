package com.zenvevex.espnfantasylm.activity;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's showDialog neither creates a managed dialog's content before onPrepareDialog nor
 * prepares it again on a later show; with this shadow the platform's own managed dialogs run.
 */
@Implements(Activity.class)
public class PlatformDialogs extends ShadowActivity {

	@ForType(Activity.class)
	interface Platform {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		// The framework's managed-dialog path runs onCreateDialog and then onPrepareDialog on
		// every show, as it does on a device.
		return reflector(Platform.class, realActivity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(Platform.class, realActivity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(Platform.class, realActivity).removeDialog(id);
	}
}

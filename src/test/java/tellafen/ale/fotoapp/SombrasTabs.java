package tellafen.ale.fotoapp;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for MainApp's tabs. Robolectric fakes TabActivity, TabHost and TabSpec with tab
 * lists that have no indicator views, which MainApp styles: empty shadows let the real classes run.
 * Android's LocalActivityManager launches each tab's activity through an ActivityThread that
 * Robolectric lacks: here Robolectric's controllers run them, paused and resumed as tabs change.
 */
public class SombrasTabs {
	@Implements(TabActivity.class)
	public static class Actividad extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Pestana {
	}

	@Implements(LocalActivityManager.class)
	public static class Actividades {
		private final Map<String, ActivityController<? extends Activity>> hijas = new HashMap<>();
		private ActivityController<? extends Activity> actual;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> hija = hijas.get(id);
			if (actual != null && actual != hija)
				actual.pause();
			if (hija == null) {
				hija = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				hijas.put(id, hija.create().start().postCreate(null).resume());
			} else if (actual != hija) {
				hija.resume();
			}
			actual = hija;
			return hija.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return actual == null ? null : actual.get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return hijas.containsKey(id) ? hijas.get(id).get() : null;
		}

		@Implementation
		protected void dispatchResume() {
			if (actual != null) actual.resume();
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (actual != null) actual.pause();
		}
	}
}

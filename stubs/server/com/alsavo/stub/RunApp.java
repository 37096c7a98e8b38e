package com.alsavo.stub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alsavo.app.mc4.SeekhelpColumnBean;
import com.alsavo.ui.R;
import com.alsavo.ui.listview.ListViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android would, under Robolectric (the host here): brings up the forum server
 * replacement, signs in the member given by -Dmember (optional), launches the manifest's launcher
 * activity, lets the first screen load and prints what it shows.
 * Run: mvn -q test -Dtest=RunApp [-Dmember=101]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		ForumServer server = ForumServer.start(18090);
		try {
			String member = System.getProperty("member");
			if (member != null && !member.isEmpty()) {
				SignIn.as(RuntimeEnvironment.getApplication(), member);
			}
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
			Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, main).setup().get();
			RadioGroup tabs = null;
			ListViewLayout list = null;
			for (int i = 0; i < 100 && (list == null || list.getListView().getMyAdapter().getCount() == 0); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				tabs = (RadioGroup) ((ViewGroup) activity.findViewById(R.id.module_tab)).getChildAt(0);
				ViewGroup pager = activity.findViewById(R.id.module_pager);
				RadioButton checked = tabs.findViewById(tabs.getCheckedRadioButtonId());
				for (int c = 0; checked != null && c < pager.getChildCount(); c++) {
					if (((SeekhelpColumnBean) pager.getChildAt(c).getTag()).name.equals(checked.getText().toString())) {
						list = (ListViewLayout) pager.getChildAt(c);
					}
				}
			}
			StringBuilder out = new StringBuilder("tabs:");
			for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
				RadioButton tab = (RadioButton) tabs.getChildAt(i);
				out.append(tab.isChecked() ? " [" : " ").append(tab.getText()).append(tab.isChecked() ? "]" : "");
			}
			System.out.println(out);
			android.app.Fragment home = activity.getFragmentManager().findFragmentById(android.R.id.content);
			java.lang.reflect.Field title = home.getClass().getDeclaredField("actionTitle");
			title.setAccessible(true);
			System.out.println("title: " + ((TextView) title.get(home)).getText());
			ListAdapter adapter = list == null ? null : list.getListView().getMyAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, list.getListView());
				System.out.println("- " + text(row, R.id.sk_detail_name) + " | " + text(row, R.id.sk_item_section)
						+ " | " + text(row, R.id.sk_detail_time) + " | " + text(row, R.id.sk_detail_content));
			}
			if (adapter == null || adapter.getCount() == 0) {
				System.out.println("no posts shown");
			}
		} finally {
			server.stop();
		}
	}

	private static String text(View row, int id) {
		return String.valueOf(((TextView) row.findViewById(id)).getText());
	}
}

package com.alsavo.app.mc4;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.alsavo.stub.ForumServer;
import com.alsavo.stub.SignIn;
import com.alsavo.ui.R;
import com.alsavo.ui.listview.ListViewLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the forum server replacement around each test; helpers to launch the app and wait on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
	protected ForumServer server;
	protected SeekhelpActivity activity;

	@Before
	public void startServer() throws Exception {
		server = ForumServer.start(18090);
	}

	@After
	public void stopServer() {
		// Tests that restart the server store the new one in this field, so this stops the live
		// one.
		server.stop();
	}

	protected static void signIn(String memberId) throws Exception {
		SignIn.as(RuntimeEnvironment.getApplication(), memberId);
	}

	/** Runs the main looper (and its clock) until cond holds; fails after about ten seconds. */
	protected static void waitFor(BooleanSupplier cond) {
		// 300 rounds of 30 ms real sleep is about 9 s of wall time. Each round also moves the
		// looper clock 100 ms so delayed posts fire.
		for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// The condition is checked once more, so one met during the last round still passes.
		assertTrue("timed out", cond.getAsBoolean());
	}

	/** Launches the launcher activity and waits for the tabs and the first tab's rows. */
	protected SeekhelpFragment launch() {
		activity = Robolectric.buildActivity(SeekhelpActivity.class).setup().get();
		// Tabs and rows both arrive from the server asynchronously.
		waitFor(() -> tabs() != null && tabs().getChildCount() > 0 && rows(0) > 0);
		return (SeekhelpFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	protected RadioGroup tabs() {
		ViewGroup strip = activity.findViewById(R.id.module_tab);
		// The RadioGroup is the tab strip's first child.
		return (RadioGroup) strip.getChildAt(0);
	}

	/** The list of tab i (the pager keeps each page's list with its column as tag). */
	protected ListViewLayout list(int i) {
		ViewGroup pager = activity.findViewById(R.id.module_pager);
		String name = ((android.widget.TextView) tabs().getChildAt(i)).getText().toString();
		for (int c = 0; c < pager.getChildCount(); c++) {
			// Pages are matched by column name, not by child index, since child order need not
			// follow tab order.
			if (((SeekhelpColumnBean) pager.getChildAt(c).getTag()).name.equals(name)) {
				return (ListViewLayout) pager.getChildAt(c);
			}
		}
		// With no page for that tab this gives null, and rows() counts that as zero.
		return null;
	}

	protected int rows(int tab) {
		ListViewLayout l = list(tab);
		return l == null ? 0 : l.getListView().getMyAdapter().getCount();
	}
}

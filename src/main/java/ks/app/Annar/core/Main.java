/*
 * Activity that hosts a tabbed frame: a ViewFlipper holding pages above a bottom bar of four tab
 * buttons, each of which calls setTabCur. When the running class is Index, setTabCur switches the
 * flipper child, title, title buttons and tab icons. In any other subclass it queues the tab on
 * Index and starts Index instead. The static curTab is shared by all instances, so choosing the
 * tab already shown does nothing. After each handled tab change the loadCurrentData hook runs for
 * subclasses.
 */
package ks.app.Annar.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import ks.app.Annar.R;
import ks.app.Annar.activity.Index;

public class Main extends Base {
	/**
	 * Empty until the first tab is chosen, so the first selection always applies.
	 */
	protected static String curTab = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.frame);

		// Shows both title buttons; setTabCur later shows only the write button, or neither for
		// the info tab.
		setTitleBar(true, true);

		ImageButton tabIndex = (ImageButton) findViewById(R.id.tabIndex);
		tabIndex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabCur("index");
			}
		});

		ImageButton tabAll = (ImageButton) findViewById(R.id.tabAll);
		tabAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabCur("all");
			}
		});

		ImageButton tabMy = (ImageButton) findViewById(R.id.tabMy);
		tabMy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabCur("my");
			}
		});

		ImageButton tabInfo = (ImageButton) findViewById(R.id.tabInfo);
		tabInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabCur("info");
			}
		});
	}

	/**
	 * Showing anchors the flipper above the bar; hiding clears the ABOVE rule with anchor 0 so the
	 * flipper can reach the bottom. The bar goes INVISIBLE, not GONE.
	 */
	public void showBottomBar(boolean isShow) {
		LinearLayout llBottomBar = (LinearLayout) findViewById(R.id.bottomBar);
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.pageContent);
		if (llBottomBar != null) {
			if (isShow) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vf
						.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottomBar);
				vf.setLayoutParams(layoutParams);

				llBottomBar.setVisibility(View.VISIBLE);
			} else {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vf
						.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ABOVE, 0);
				vf.setLayoutParams(layoutParams);

				llBottomBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Replaces every page with one; inflating with a null parent drops the layout_ attributes of
	 * the XML root.
	 */
	public void setPage(int layoutId) {
		clearPages();
		ViewFlipper frame = (ViewFlipper) findViewById(R.id.pageContent);
		if (frame != null) {
			View layout = LayoutInflater.from(this).inflate(layoutId, null);
			frame.addView(layout);
		}
	}

	public void addPage(int layoutId) {
		ViewFlipper frame = (ViewFlipper) findViewById(R.id.pageContent);
		if (frame != null) {
			// Inflating with the flipper as root appends the page and keeps its XML layout params.
			LayoutInflater.from(this).inflate(layoutId, frame);
		}
	}

	public void clearPages() {
		ViewFlipper frame = (ViewFlipper) findViewById(R.id.pageContent);
		if (frame != null) {
			// Stops any running flip animation before the children are removed.
			frame.clearAnimation();
			frame.removeAllViews();
		}
	}

	public void setTabCur(String cur) {
		setTabCur(cur, true);
	}

	/**
	 * Tab to flipper child: index 0, my 1, all 2, info 3; for example "all" shows child 2. With
	 * isAnimate false only icons, title and title buttons change, not the displayed child.
	 */
	public void setTabCur(String cur, boolean isAnimate) {
		if (!getClass().getSimpleName().equals("Index")) {
			// The tab is queued before Index is started; loadCurrentData still runs in this
			// activity afterwards.
			Index.queueTabCur(cur, isAnimate);
			Intent intent = new Intent(this, Index.class);
			startActivity(intent);
		} else {
			if (cur.equals(curTab)) {
				// Returns before loadCurrentData, so reselecting a tab loads nothing.
				return;
			}
			curTab = cur;

			ViewFlipper frame = (ViewFlipper) findViewById(R.id.pageContent);
			// Animations are set before setDisplayedChild so the switch slides in from the right.
			frame.setInAnimation(this, R.anim.push_left_in);
			frame.setOutAnimation(this, R.anim.push_left_out);

			ImageButton btn = (ImageButton) findViewById(R.id.tabIndex);
			if (btn != null && cur.equals("index")) {
				btn.setImageResource(R.drawable.tab_index);
				setTitle(R.string.title_index);
				setTitleBar(true);
				if (isAnimate) {
					frame.setDisplayedChild(0);
				}
			} else {
				btn.setImageResource(R.drawable.tab_index1);
			}

			btn = (ImageButton) findViewById(R.id.tabAll);
			if (btn != null && cur.equals("all")) {
				btn.setImageResource(R.drawable.tab_all);
				setTitle(R.string.title_all);
				setTitleBar(true);
				if (isAnimate) {
					frame.setDisplayedChild(2);
				}
			} else {
				btn.setImageResource(R.drawable.tab_all1);
			}

			btn = (ImageButton) findViewById(R.id.tabMy);
			if (btn != null && cur.equals("my")) {
				btn.setImageResource(R.drawable.tab_my);
				setTitle(R.string.title_my);
				setTitleBar(true);
				if (isAnimate) {
					frame.setDisplayedChild(1);
				}
			} else {
				btn.setImageResource(R.drawable.tab_my1);
			}

			btn = (ImageButton) findViewById(R.id.tabInfo);
			if (btn != null && cur.equals("info")) {
				btn.setImageResource(R.drawable.tab_info);
				setTitle(R.string.title_info);
				setTitleBar();
				if (isAnimate) {
					frame.setDisplayedChild(3);
				}
			} else {
				btn.setImageResource(R.drawable.tab_info1);
			}
		}
		
		// Runs in both branches, but not after the early return for an unchanged tab.
		loadCurrentData();
	}

	/**
	 * Empty hook that subclasses override to load data for the current tab.
	 */
	protected void loadCurrentData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

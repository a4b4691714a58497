/*
 * Hosts a five-tab screen where each tab keeps a stack of DistinctFragment instances in one shared
 * container, and a bar of image views switches between them. onCreate, and onConfigurationChanged
 * after stripping every added fragment, loads the layout, binds views, wires clicks and builds the
 * Tab objects before calling selectTab. selectTab needs initTabs to have run first: it hides the
 * current tab's top fragment and shows or adds the chosen one in a single transaction. mTabs and
 * mTabNow are the state every path shares. Fragments push new-item counts back through the
 * OnNumChangeListener callbacks, and support email resolves an address from the network,
 * preferences and the SDK in turn.
 */
package com.dordenix.arc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.dordenix.arc.net.HttpManager;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.PWEnvironment;
import com.dordenix.arc.storage.ArcSharedPreference;
import com.dordenix.arc.utils.LogUtils;
import com.dordenix.arc.utils.StringUtil;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionActivity extends FragmentActivity implements
		DistinctFragment.OnNumChangeListener{
	private static final String TAG = "FunctionActivity";
    /**
     * Intent extra key carrying the tab id that onCreate reads to pick the first tab.
     */
    private static final String TAB_TAG = "tab_tag";
	/**
	 * These tags name each tab's root fragment and are the keys getFragmentClass matches to choose
	 * a fragment class.
	 */
	private static final String F_HOME = "Home";
	private static final String F_GAMES = "Games";
	private static final String F_FORUM = "Forum";
	private static final String F_MESSAGES = "Messages";
	private static final String F_SUPPORT = "Support";


	/**
	 * Tab ids are the keys of mTabs and are stored as each tab view's tag, so a click maps
	 * straight back to a Tab.
	 */
	public static final int TAB_HOME = 0;
    public static final int TAB_GAMES = 1;
    public static final int TAB_FORUM = 2;
    public static final int TAB_MESSAGES = 3;
    public static final int TAB_SUPPORT = 4;

    /**
     * Both animation ids are looked up by name at runtime; a missing resource yields 0, which
     * overridePendingTransition treats as no animation.
     */
    public static void startFunctionActivity(Activity activity, int tabTag){
        Intent intent = new Intent();
        intent.setClass(activity,FunctionActivity.class);
        intent.putExtra(TAB_TAG,tabTag);
        activity.startActivity(intent);
        activity.overridePendingTransition( activity.getResources().getIdentifier( "fade", "anim", activity.getPackageName() ), activity.getResources().getIdentifier( "hold", "anim", activity.getPackageName() ));
    }

    private ImageView mTabHomeView;
	private ImageView mTabGamesView;
	private ImageView mTabForumView;
	private ImageView mTabMessagesView;
	private ImageView mTabSupportView;

	private TextView mNewMessagesText;
	private TextView mNewGamesText;
	/**
	 * mTabNow stays null until the first selectTab and is reset to null on a configuration change,
	 * so selectTab knows there is nothing to hide.
	 */
	private SparseArray<Tab> mTabs = new SparseArray<Tab>();
	private Tab mTabNow;
	
	private TextView mDebugText;

	private ArcSDK arc;

	// fragment manager
	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, otherwise Android throws, so
        // this order is fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        this.arc = ArcSDK.getInstance();
        // Orientation is forced only when the SDK names one; otherwise the manifest or system
        // choice stands.
        if(arc.getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED){
        	setRequestedOrientation(arc.getScreenOrientation());
        }
        setContentView(arc.getResId("arc_functions", "layout"));
		mFragmentManager = getSupportFragmentManager();
		// initViews must come first because setBottomActions and initTabs read the view fields it
		// fills.
		this.initViews();
		this.setBottomActions();
		this.initTabs();
		// With no extra present the screen opens on the home tab.
		this.selectTab(this.getIntent().getIntExtra(TAB_TAG, TAB_HOME));
	}

	    
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
		// Message counts are refreshed on both resume and stop so the badges track changes made
		// while away.
		arc.updateMessageNumber();
	}
	

    @Override
    protected void onStop() {
        super.onStop();

        //to update messages' number;
        arc.updateMessageNumber();
    }


    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the active Facebook session first so a login started from a fragment
		// can complete.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// the old tabs' fragments leave the manager before the tabs are rebuilt
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// Every added fragment of every old tab is removed and executed synchronously, so the
		// freshly inflated container starts empty.
		for (int i = 0; i < mTabs.size(); i++) {
			for (Tab.FragmentWrapper fw : mTabs.valueAt(i).fragments) {
				if (fw.fragment.isAdded()) ft.remove(fw.fragment);
			}
		}
		ft.commit();
		mFragmentManager.executePendingTransactions();
		// Clearing mTabNow stops selectTab from hiding a fragment that was just removed; mTabs.put
		// then replaces each entry under the same id, so the count stays five and each tab
		// restarts with a new root fragment on the home tab.
		mTabNow = null;
        setContentView(arc.getResId("arc_functions", "layout"));
		this.initViews();
		this.setBottomActions();
		this.initTabs();
		this.selectTab(TAB_HOME);
        
        LogUtils.d("MainActivity", "onConfigurationChanged");
        LogUtils.d("MainActivity", "mTabs.size:"+mTabs.size());

    }


	/**
	 * All views are found by resource name through the SDK rather than by generated ids.
	 */
	private void initViews() {
		mTabHomeView = (ImageView) this.findViewById(arc
				.getResId("tab_home", "id"));
		mTabGamesView = (ImageView) this.findViewById(arc.getResId(
				"tab_games", "id"));
		mTabForumView = (ImageView) this.findViewById(arc.getResId(
				"tab_forum", "id"));
		mTabMessagesView = (ImageView) this.findViewById(arc.getResId(
				"tab_message", "id"));
		mTabSupportView = (ImageView) this.findViewById(arc.getResId(
				"tab_support", "id"));
		
		mNewMessagesText = (TextView)findViewById(arc.getResId("new_messages_text", "id"));
		mNewGamesText = (TextView)findViewById(arc.getResId("new_games_text", "id"));
		mDebugText = (TextView)findViewById(arc.getResId("debug_view", "id"));
		
		// Badges start hidden and only appear once a positive count arrives through the listener
		// callbacks.
		mNewMessagesText.setVisibility(View.GONE);
		mNewGamesText.setVisibility(View.GONE);
		
		if(ArcSDK.getSDKEnvironment() == PWEnvironment.PW_EnvironmentDebug){
			mDebugText.setVisibility(View.VISIBLE);
		}else{
			mDebugText.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Each Tab builds its root fragment here, but nothing is added to the fragment manager until
	 * the tab is first shown.
	 */
	private void initTabs() {
		this.addTab(new Tab(TAB_HOME, F_HOME, mTabHomeView));
		this.addTab(new Tab(TAB_GAMES, F_GAMES, mTabGamesView));
		this.addTab(new Tab(TAB_FORUM, F_FORUM, mTabForumView));
		this.addTab(new Tab(TAB_MESSAGES, F_MESSAGES, mTabMessagesView));
		this.addTab(new Tab(TAB_SUPPORT, F_SUPPORT, mTabSupportView));
	}

	private void addTab(Tab tab) {
		mTabs.put(tab.id, tab);
	}

	/**
	 * A tab pairs its bar view with a back stack of fragments; the top of the stack is what gets
	 * displayed.
	 */
	private class Tab {
		private int id;
		private String tag;
		private View view;
		private Stack<FragmentWrapper> fragments = new Stack<FragmentWrapper>();

		/**
		 * Equality on fragment and tag is what Stack.search relies on in addFragment.
		 */
		private class FragmentWrapper{
			private DistinctFragment fragment;
			private String tag;

			@Override
			public boolean equals(Object o) {
				if (this == o) return true;
				if (o == null || getClass() != o.getClass()) return false;

				FragmentWrapper that = (FragmentWrapper) o;

				if (fragment != null ? !fragment.equals(that.fragment) : that.fragment != null) return false;
				if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;

				return true;
			}

			@Override
			public int hashCode() {
				int result = fragment != null ? fragment.hashCode() : 0;
				result = 31 * result + (tag != null ? tag.hashCode() : 0);
				return result;
			}
		}

		private Tab(int id, String tag, View view) {
			this.id = id;
			this.tag = tag;
			this.view = view;

			this.init();
		}

		/**
		 * The root wrapper becomes the bottom of the stack, so peek always has an element after
		 * construction.
		 */
		private void init(){
			FragmentWrapper fw = new FragmentWrapper();
			fw.tag = tag;
			fw.fragment = (DistinctFragment) Fragment.instantiate(FunctionActivity.this,
					getFragmentClass(tag).getName());
			fragments.push(fw);
		}
		
		
		/**
		 * The fragment is added lazily on first show with the tab tag; afterwards it is only
		 * unhidden, and onResume is called by hand because show does not run lifecycle callbacks.
		 */
		private void show(FragmentTransaction transaction) {
			this.view.setSelected(true);

			FragmentWrapper fw = fragments.peek();
			Fragment showFragment = fw.fragment;
			if (showFragment.isAdded()) {
				showFragment.onResume();
				transaction.show(showFragment);
			} else if (!showFragment.isAdded()) {
				transaction.add(arc.getResId("fragment_layout", "id"),
						showFragment, tag);
			}
		}

		private void hide(FragmentTransaction transaction) {
			this.view.setSelected(false);
			// This acts on mTabNow, which is the tab selectTab calls it on; onPause is called by
			// hand since hide leaves the fragment resumed.
			transaction.hide(FunctionActivity.this.mTabNow.getFragment());
			FunctionActivity.this.mTabNow.getFragment().onPause();
		}

		private DistinctFragment getFragment() {
			return fragments.peek().fragment;
		}

		/**
		 * Entries equal to the new wrapper are popped and removed, the current top is hidden, the
		 * new fragment is added and executed synchronously, and only then pushed so getFragment
		 * returns it; at least one entry must remain after popping for the hide step's peek.
		 */
		private void addFragment(String tag, Bundle args){
			FragmentWrapper fw = new FragmentWrapper();
			fw.tag = tag;
			fw.fragment = (DistinctFragment) Fragment.instantiate(FunctionActivity.this,
					getFragmentClass(tag).getName(), args);

			FragmentTransaction ft = mFragmentManager.beginTransaction();
			while(fragments.search(fw) != -1){
				ft.remove(fragments.pop().fragment);
			}
			ft.hide(fragments.peek().fragment);
			ft.add(arc.getResId("fragment_layout", "id"), fw.fragment);
			ft.commit();
			mFragmentManager.executePendingTransactions();

			fragments.push(fw);
		}

		/**
		 * An unknown tag returns null, which makes the caller's getName call fail.
		 */
		private Class<? extends Fragment> getFragmentClass(String tag) {
			Class<? extends Fragment> clazz = null;
			if (tag.equals(F_HOME)) clazz = HomeFragment.class;
			else if (tag.equals(F_GAMES)) clazz = GamesFragment.class;
			else if (tag.equals(F_FORUM)) clazz = ForumFragment.class;
			else if (tag.equals(F_MESSAGES)) clazz = MessagesFragment.class;
			else if (tag.equals(F_SUPPORT)) clazz = SupportFragment.class;
			return clazz;
		}
	}


	/**
	 * One listener serves all five views; each view's Integer tag is unboxed into the tab id
	 * passed to selectTab.
	 */
	private void setBottomActions() {
		View.OnClickListener mTabClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FunctionActivity.this.selectTab((Integer) v.getTag());
			}
		};
		mTabHomeView.setTag(TAB_HOME);
		mTabHomeView.setOnClickListener(mTabClick);
		mTabGamesView.setTag(TAB_GAMES);
		mTabGamesView.setOnClickListener(mTabClick);
		mTabForumView.setTag(TAB_FORUM);
		mTabForumView.setOnClickListener(mTabClick);
		mTabMessagesView.setTag(TAB_MESSAGES);
		mTabMessagesView.setOnClickListener(mTabClick);
		mTabSupportView.setTag(TAB_SUPPORT);
		mTabSupportView.setOnClickListener(mTabClick);
	}

	/**
	 * The request is asynchronous; both the success and error paths end in sendEmail after
	 * getEmailAddress supplies fallbacks.
	 */
	protected void getEmailAddressFromNet() {
        HttpManager httpManager = new HttpManager(FunctionActivity.this);

		httpManager.getSupportEmailAddress(this,
				new Response.Listener() {

					@Override
					public void onResponse(Object response) {
						String jsonStr = response.toString();
						Log.d(TAG, "EmailAddress:" + jsonStr);
						String emailAddress = "";
						JSONObject jo;
						try {
							jo = new JSONObject(jsonStr);
							// optString gives an empty string when the key is absent, which then
							// triggers the fallbacks.
							emailAddress = jo.optString("support_email");
						} catch (JSONException e) {
							LogUtils.e(TAG, e.getMessage());
						}

						emailAddress = getEmailAddress(emailAddress);
						sendEmail(emailAddress);

					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						sendEmail(getEmailAddress(""));
					}
				});
	}

	/**
	 * The network value wins, then the stored preference, then the SDK default; the result may
	 * still be empty, which checkContent reports.
	 */
	private String getEmailAddress(String emailAddress) {
		if (TextUtils.isEmpty(emailAddress)) {
			emailAddress = ArcSharedPreference
					.getSupportEmailAddress(this);
		}
		if (TextUtils.isEmpty(emailAddress)) {
			emailAddress = arc.getmSupportEmail();
		}
		return emailAddress;
	}

	protected void sendEmail(String emailAddress) {
		if (checkContent(emailAddress)) {
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.fromParts("mailto", emailAddress, null));
			emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(
					arc.getResId("support_email_default", "string")));
			try {
				// Below API 17 the mailto intent is started directly; from API 17 on it goes
				// through a chooser.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					startActivity(emailIntent);
				} else {
					startActivity(Intent.createChooser(emailIntent,
							"Send mail..."));
				}
			} catch (NullPointerException | ActivityNotFoundException e) {
				// A missing mail client is reported with a toast instead of crashing the screen.
				Toast.makeText(
						this,
						getResources().getString(
								arc.getResId("no_email_client", "string")),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Empty input and input that fails StringUtil.isEmail each show their own toast and return
	 * false; only a valid address returns true.
	 */
	private boolean checkContent(String content) {
		boolean result = false;
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this,
					arc.getResId("SendEmailNotNull", "string"), Toast.LENGTH_LONG)
					.show();
		} else if (StringUtil.isEmail(content)) {
			result = true;
		} else {
			Toast.makeText(this,
					arc.getResId("SendEmailFormatError", "string"),
					Toast.LENGTH_LONG).show();
		}
		return result;
	}

	/**
	 * Re-selecting the current tab does nothing; otherwise hide and show share one transaction.
	 */
	public void selectTab(int tabId) {
		Tab tab = mTabs.get(tabId);
		if (mTabNow != tab) {
			FragmentTransaction transaction = mFragmentManager
					.beginTransaction();
			if (mTabNow != null) {
				mTabNow.hide(transaction);
			}
			tab.show(transaction);
			transaction.setTransition(FragmentTransaction.TRANSIT_UNSET);
			// State loss is allowed so a tab switch after onSaveInstanceState does not throw;
			// executing now attaches the fragment before mTabNow changes.
			transaction.commitAllowingStateLoss();
			mFragmentManager.executePendingTransactions();
			mTabNow = tab;
		}
	}

	
	@Override
	public void onBackPressed() {
		// The visible fragment decides whether back is consumed, for example by web history; only
		// when it declines does the activity finish.
		if(!mTabNow.getFragment().goBack()){
			finish();
		}
	}


	@Override
	public void onNewGamesNumChanged(int num) {
		// A count of 3 shows "3"; zero or a negative count hides the badge.
		if(num > 0){
			mNewGamesText.setText(num+"");
			mNewGamesText.setVisibility(View.VISIBLE);
		}else{
			mNewGamesText.setVisibility(View.GONE);
		}
	}


	@Override
	public void onMessagesNumChanged(int num) {
		if(num > 0){
			mNewMessagesText.setText(num+"");
			mNewMessagesText.setVisibility(View.VISIBLE);
		}else{
			mNewMessagesText.setVisibility(View.GONE);
		}
	}
	
}

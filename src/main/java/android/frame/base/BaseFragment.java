package android.frame.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates the layout given to the constructor and hands it to initFragment once. lazyLoad runs
 * whenever the view exists and the fragment is visible to the user (ViewPager page or shown
 * fragment), until the subclass calls setOnceLoadComplete.
 */
public abstract class BaseFragment extends Fragment {
	private int layoutId;
	/** Kept across view re-creation, so what initFragment and lazyLoad bound to it stays. */
	private View currentView;
	/** 视图已创建 */
	private boolean isPrepared = false;
	/** 数据已加载完成 */
	private boolean isOnceLoadComplete = false;

	public BaseFragment(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (currentView == null) {
			currentView = inflater.inflate(layoutId, container, false);
			initFragment(currentView);
		} else if (currentView.getParent() != null) {
			((ViewGroup) currentView.getParent()).removeView(currentView);
		}
		// Set before onVisible, so a page that is already visible loads as soon as its view
		// exists.
		isPrepared = true;
		onVisible();
		return currentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that visibility changes while no view exists do not call lazyLoad. The next
		// onCreateView sets it again.
		isPrepared = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can arrive before onCreateView; isPrepared then holds the load back until the view
		// is created.
		onVisible();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		onVisible();
	}

	private void onVisible() {
		if (isPrepared && !isOnceLoadComplete && getUserVisibleHint() && !isHidden()) {
			lazyLoad();
		}
	}

	/**
	 * Marks the lazy load as done, so lazyLoad is not called again.
	 */
	protected void setOnceLoadComplete() {
		isOnceLoadComplete = true;
	}

	/** 初始化视图, called once with the inflated layout */
	protected abstract void initFragment(View view);

	/** 加载数据 */
	protected abstract void lazyLoad();
}

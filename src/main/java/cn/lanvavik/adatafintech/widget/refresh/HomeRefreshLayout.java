package cn.lanvavik.adatafintech.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 首页下拉刷新：内容滚到顶部时才能下拉
 */
public class HomeRefreshLayout extends SimpleRefreshLayout {

    public HomeRefreshLayout(Context context) {
        super(context);
    }

    public HomeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                listener.onRefresh();
            }
        });
    }
}

/*
 * Runs a full-screen, title-less guide of swipeable pages in a SwitchLayout, with a row of dot
 * ImageViews whose index matches each page. Swiping reports the new page through
 * MOnViewChangeListener, and tapping a dot scrolls to its page. Both paths go through setCurPoint,
 * which keeps only the current dot disabled. Moving past the last page closes the guide, and the
 * button opens MainActivity and closes the guide.
 */
package com.obdetra.sport.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.ifs.OnViewChangeListener;
import com.obdetra.sport.view.SwitchLayout;

public class GuideActivity extends Activity implements  android.view.View.OnClickListener{
	private SwitchLayout switchLayout;
	private LinearLayout linearLayout;
	private ImageView[] mImageView;
	private Button button;
	private int mViewCount;
	/**
	 * Index of the current page and of the one dot kept disabled; the other dots stay enabled so
	 * they can be tapped.
	 */
	private int mCurSel;
	private long starttime=0;
	private TextView TextView1,TextView2,TextView3,TextView4,TextView5,TextView6;
	//获取SharedPreferences对象
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String switchTag;
	private final int SPLASH_DISPLAY_LENGHT = 3000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去除标题，去除状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
	
		//创建页面
		setContentView(R.layout.activity_guide);
		init();
	
		
	
	}
	private void init(){
		
		//实例化SwitchLayout对象
		switchLayout = (SwitchLayout) findViewById(R.id.switchLayoutID);
		//实例化LinerLayout对象
		linearLayout = (LinearLayout) findViewById(R.id.linerLayoutID);
	
		//实例化Button对象
		button= (Button) findViewById(R.id.lijitiyan);
		button.setOnClickListener(this);
		//得到SwitchLayout中子视图的个数即灰色小圆点的个数, 用于设置当前灰色小圆点的初始位置
		mViewCount = switchLayout.getChildCount();
		//实例化存放图片的数组对象
		mImageView = new ImageView[mViewCount];
		//遍历LinerLayout中的每个子视图
		for(int i=0; i<mViewCount; i++){
			//设定LinerLayout中对应的每个位置的子视图
			mImageView[i] = (ImageView) linearLayout.getChildAt(i);
			//将灰色小圆点设置为可用的状态：可点击和获取焦点
			mImageView[i].setEnabled(true);
			//给每个子视图设定监听器
			mImageView[i].setOnClickListener(new MOnClickListener());
			//给每个小圆点设定标签属性，记录其位置
			mImageView[i].setTag(i);
		}
		//默认情况下，初始位置为第一个黑色小圆点，所以第一个位置的灰色小圆点的状态是：不可点击
		mCurSel = 0;
		mImageView[mCurSel].setEnabled(false);
		//创建一个监听器对象
		switchLayout.setOnViewChangeListener(new MOnViewChangeListener());
	}
	@Override
	public void onClick(View v) {

		switch(v.getId()){
			case R.id.lijitiyan:
				//创建Intent意图
				Intent intent=new Intent();
				//设置Intent的开启路线
				intent.setClass(GuideActivity.this, MainActivity.class);
				//开启Activity
				startActivity(intent);
				finish();
				break;

		}
	}

	/**
	 * 设定当前点灰色小圆点在界面上显示的位置
	 * @param position 设定当前灰色小圆点的编号
	 */
	private void setCurPoint(int position){
		// Out-of-range or unchanged positions are ignored. With three pages and dot 0 current,
		// positions -1, 3 and 0 change nothing, while 2 re-enables dot 0 and disables dot 2.
		if(position<0 || position>mViewCount-1 || mCurSel==position) return;
		//将当前点的状态改为可用: 可点击和获取焦点
		mImageView[mCurSel].setEnabled(true);
		//将position的位置的状态改为不可用
		mImageView[position].setEnabled(false);
		//更新当前点的值
		mCurSel = position;
	}

	private class MOnViewChangeListener implements OnViewChangeListener{

		@Override
		public void onViewChange(int view) {
			
			//输出当前视图的编号
			System.out.println("view:--"+view);
			//视图编号合法性判断
			if(view<0 || mCurSel==view) return;
			//超出最后一页时关闭引导页
			if(view>mViewCount-1){
				finish();
			}
			//将SwitchLayout的子视图view对应的位置上的灰色小圆点数改为黑色
			setCurPoint(view);
		}
		
	}
	/**
	 * 小圆点点击事件监听器
	 * 
	 */
	private class MOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag was set to the dot's index in init, so it unboxes to the page to scroll to.
			int pos = (Integer) v.getTag();
			System.out.println("pos:--"+pos);
			//调用改变小灰点状态的方法
			setCurPoint(pos);
			//调用平滑滚动到指定位置的方法
			switchLayout.snapToScreen(pos);
		}
		
	}



}

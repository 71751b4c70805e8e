/*
 * A dimmed full-screen overlay that confirms the exchange of one goods item. It shows the item's
 * icon and name, a three-field form for address, receiver and phone that is prefilled from the
 * server, and confirm and cancel buttons. Construction builds the whole view tree first and then
 * starts the address fetch. The one progressView is shared by the initial load and the exchange:
 * the two show methods set its tip text and hideProgress hides it. Confirm reads the trimmed field
 * text, validates it, and passes it with the goods fields to ExchangeRequest.doExchange; cancel
 * and the title-bar back area finish the host Activity.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.confirmaddress;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.ExchangeRequest;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.ExchangeRequest2;
import com.qihoo.gamecenter.sdk.support.goldstore.image.ImageLoader;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

/**
 * 
 * 
 * 兑换确认页
 *
 */
public class ConfirmAddressView extends FrameLayout {

	// 商品ID
	private String goodsId;
	
	// 商品名称
	private String goodsName;
	
	// 商品Icon，网络路径
	private String goodsIcon;
	
	// 商品类型
	private String goodsType;
	
	// address：收货地址编辑框；receiver：收货人；phone：联系电话
	private EditText addressEdit , receiverEdit , phoneEdit ;
	
	// 加载进度视图
	private ProgressView progressView;
	
	/**
	 * Leaves the goods fields null, so the name text shows empty, no icon loads (loadInto returns
	 * on an empty URL), and confirm passes nulls to ExchangeRequest2.create.
	 */
	public ConfirmAddressView(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * 
	 * @param context
	 * @param goodsId
	 * @param goodsName
	 * @param goodsIcon
	 * @param goodsType
	 */
	public ConfirmAddressView(Context context, String goodsId, String goodsName, String goodsIcon, String goodsType) {
		super(context);
				
		// The fields must be set before initView, because createGoodsInfo reads goodsName and
		// goodsIcon while the tree is built.
		this.goodsId = goodsId;
		this.goodsName = goodsName;
		this.goodsIcon = goodsIcon;
		this.goodsType = goodsType;
		
		initView();
	}
	
	
	/**
	 * The order matters: loadAddress calls showInitProgress, which needs progressView to exist
	 * already. Reversed, the null guard would silently skip the loading indicator.
	 */
	protected void initView() {
		
		addContentView();
		loadAddress();
	}
	
	
	/**
	 * 从网络中获取地址等信息 并显示
	 */
	protected void loadAddress(){
						
		// 获取上下文对象，检测参数
		final Context context = getContext();
		if( context == null )
			return;
		
		// Shown before the request so that it covers the form until the callback, or until the
		// false branch below, hides it.
		showInitProgress();
		
		// 请求地址信息
		boolean ret = AddressRequest.fetchAddress( context, new AddressRequest.AddressCallback() {
			
			@Override
			public void onResult( AddressRequest.AddressInfo info) {
				
				// 取消加载框
				hideProgress();
				
				// Progress is already hidden, so the form stays empty for manual entry. Each field
				// below is overwritten only by a non-empty server value, so a blank value keeps
				// what the field already holds. The length filters set on the fields also apply to
				// setText, so a 60-character server address is cut to 50.
				if( null == info )
					return ;
				
				// 显示地址
				if( addressEdit != null && !TextUtils.isEmpty( info.address ) )
					addressEdit.setText( info.address );
				
				// 显示联系人
				if( receiverEdit != null && !TextUtils.isEmpty( info.receiverName ) )
					receiverEdit.setText( info.receiverName );
				
				// 显示联系电话
				if( phoneEdit != null && !TextUtils.isEmpty( info.phone ) )
					phoneEdit.setText( info.phone );
			}
		});
		
		// 取消加载中
		if( !ret){
			// fetchAddress returned false, so the callback will never run to hide the indicator.
			hideProgress();
		}
	}	
		
	/**
	 * 添加内容视图
	 */
	protected void addContentView(){
		
		// ARGB 0x40000000 is black at alpha 64 of 255, about 25%, which dims whatever lies behind
		// the overlay.
		setBackgroundColor( 0x40000000 );
		
		View rootView = createRootLayout();
		if( rootView != null )
			addView( rootView );
	}
	
	/**
	 * 获取根布局
	 */
	protected View createRootLayout() {
		
		// 获取上下文对象，检测参数
		final Context context = getContext();
		if( context == null )
			return null;
		
		// 根布局
		LayoutParams rootLayoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );		
		int leftMargin = DisplayUtil.dipToPx( context, 10 );
		int rightMargin = DisplayUtil.dipToPx( context, 10 );
		// Insets the content card by 10dp on the left and right and 20dp on the top and bottom.
		rootLayoutParams.setMargins( leftMargin, DisplayUtil.dipToPx( context, 20 ), rightMargin, DisplayUtil.dipToPx( context, 20 ) );
		
		FrameLayout rootContainer = new FrameLayout( context );
		rootContainer.setLayoutParams( rootLayoutParams );
		
		// 上层容器（嵌入根布局中）		
		View topContainer = createTopLayout();
		// The content is added first and the progress view after it, so the FrameLayout draws the
		// progress view on top and it covers the form while shown.
		if( topContainer != null ){			
			rootContainer.addView( topContainer );
		}
		
		// 进度视图 
		View progressView = createProgressView();
		if( progressView != null ){						
			rootContainer.addView( progressView );
		}
		
		return rootContainer;
	}
	
	
	/**
	 * 创建进度视图
	 */
	protected View createProgressView(){

		// 获取上下文对象，检测参数
		final Context context = getContext();
		if( context == null )
			return null;
		
		// 根布局
		LayoutParams progressViewParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
				
		// Assigns the field used by the show and hide methods. It starts GONE, and
		// showInitProgress replaces this tip text at once during construction.
		progressView = new ProgressView( context );
		progressView.setLayoutParams( progressViewParams );			
		// 设置加载中提示语
		progressView.setViewTips( "正在兑换..." );
		// 设置半透明背景
		progressView.setBackgroundColor( Color.argb( 80, 40, 40, 40 )  );
		progressView.setVisibility( View.GONE );
						
		return progressView;
	}
	
	/**
	 * 显示兑换进度对话框
	 */
	protected void showExchangingProgress(){
		
		// Null only if createProgressView returned early, in which case the exchange simply runs
		// without an indicator.
		if( null == progressView )
			return ;
		
		// 设置加载中提示语
		progressView.setViewTips( "正在兑换..." );
		
		// 显示加载中
		progressView.show();
	}
	
	/**
	 * 显示初始化进度对话框
	 */
	protected void showInitProgress(){
		
		// Same guard as above: without a progress view the initial load shows nothing.
		if( null == progressView )
			return ;
		
		// 设置加载中提示语
		progressView.setViewTips( "正在初始化..." );
		
		// 显示加载中
		progressView.show();
	}
	
	/**
	 * 关闭进度对话框
	 */
	protected void hideProgress(){
		
		// Also reached from callbacks that may fire after the view tree was built without a
		// progress view.
		if( null == progressView )
			return ;
		
		progressView.hide();
	}
	
	
	/**
	 * 获取内容上层容器（除开进度视图）
	 */
	protected View createTopLayout(){
		// 获取上下文对象，检测参数
		final Context context = getContext();
		if( context == null )
			return null;
		
		// 内容上层容器
		LayoutParams topLayoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		
		LinearLayout topContainer = new LinearLayout( context );
		topContainer.setLayoutParams( topLayoutParams );
		// Vertical stacking puts the fixed-height title bar on top and the weighted scroll content
		// below, filling the rest.
		topContainer.setOrientation( LinearLayout.VERTICAL );
		
		// 设置背景
		SkinManager.getInstance(context).loadBackground(topContainer, 12583078);
		
		// 添加标题栏
		View titleBar = createTitleBar();
		if( titleBar != null )						
			topContainer.addView( titleBar );
		
		// 添加滚动内容视图
		View scrollContent = createScrollContent();
		if( scrollContent != null )
			topContainer.addView( scrollContent );
					
		return topContainer;
	}
	
	/**
	 * 获取标题栏视图
	 */
	protected View createTitleBar(){
		
		// 获取上下文对象，检测参数
		final Context context = getContext();
		if( context == null )
			return null;
								
		// 标题栏布局
		LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx( context, 45 ) );
						
		LinearLayout  titleBar = new LinearLayout( context );
		titleBar.setLayoutParams( titleBarParams );
		titleBar.setOrientation( LinearLayout.HORIZONTAL );
		// 设置背景
		SkinManager.getInstance(context).loadBackground(titleBar, 12583096);
		
		// 子容器（主要是为了设置点击事件）
		LinearLayout.LayoutParams subContainerParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT );
		// Only this wrap-content group, holding the arrow and the text, takes the back click; the
		// rest of the bar does not react.
		LinearLayout subContainer = new LinearLayout( context );
		subContainer.setLayoutParams( subContainerParams );
		
		subContainer.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				if( null == context )
					return ;
				
				// Only an Activity host is finished; in any other context the click does nothing.
				if( context instanceof Activity )
					((Activity)context).finish();
			}
		});
				
		// 返回图片
		LinearLayout.LayoutParams backImageParams = new LinearLayout.LayoutParams( DisplayUtil.dipToPx( context, 10 ), DisplayUtil.dipToPx( context, 18 ) );
		backImageParams.gravity = Gravity.CENTER_VERTICAL;
		ImageView backImage = new ImageView( context );
		SkinManager.getInstance(context).loadImage(backImage, 4194487);
		// A 13dp inset before the 10x18dp arrow, then a 6dp gap before the text.
		backImageParams.leftMargin = DisplayUtil.dipToPx( context, 13 );
		backImage.setLayoutParams( backImageParams );
		subContainer.addView( backImage );
				
		// 返回文本
		LinearLayout.LayoutParams backTextParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		backTextParams.gravity = Gravity.CENTER_VERTICAL;
		TextView backText = new TextView( context );
		backTextParams.leftMargin = DisplayUtil.dipToPx( context, 6 );
		backText.setLayoutParams( backTextParams );
		backText.setText( "确认兑换" );
		backText.setTextSize( TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDip( context, 18 ) );
		backText.setTextColor( 0xff666666 );
		subContainer.addView( backText );
		
		titleBar.addView( subContainer );
		
		return titleBar;
	}
	
	/**
	 * 获取滚动视图
	 */
	protected View createScrollContent(){
		// 获取上下文对象，检测参数
		final Context context = getContext();
		if( context == null )
			return null;
				
		// A height of 0 with weight 1 gives the ScrollView all the height left below the 45dp
		// title bar. The whole goods, form and buttons column therefore scrolls when it is taller
		// than that space.
		LinearLayout.LayoutParams scrontParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0 );
		scrontParams.weight = 1;
		
		ScrollView scorll = new ScrollView( context );
		scorll.setLayoutParams( scrontParams );
		
		// FrameLayout.LayoutParams, since ScrollView is a FrameLayout. The WRAP_CONTENT height
		// lets the column grow past the viewport so that it can scroll.
		LayoutParams subContainerParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		LinearLayout sucContainer = new LinearLayout( context );
		sucContainer.setLayoutParams( subContainerParams );
		sucContainer.setOrientation( LinearLayout.VERTICAL );
		
		// 添加商品详情
		View goodsInfoContent = createGoodsInfo();
		if( null != goodsInfoContent ){
			sucContainer.addView( goodsInfoContent );
		}
		
		// 添加地址编辑框及输入信息
		View addressContent = createInputForm();
		if( null != addressContent ){
			sucContainer.addView( addressContent );
		}
		
		// 添加确认、取消按钮栏
		View buttons = createButtons();
		if( null != buttons ){
			sucContainer.addView( buttons );
		}
		
		scorll.addView( sucContainer );
			
		return scorll;
	}
	
	
	protected View createGoodsInfo(){
		
		// 获取上下文对象，检测参数
		final Context context = getContext();
		if( context == null )
			return null;
				
		// A fixed 90dp-tall card with 9dp side margins and 10dp above it; the form card and button
		// bar use the same side margins, so they line up.
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx( context, 90 ) );
		rootParams.topMargin = DisplayUtil.dipToPx( context, 10 );
		rootParams.leftMargin = DisplayUtil.dipToPx( context, 9 );
		rootParams.rightMargin = DisplayUtil.dipToPx( context, 9 );
						
		LinearLayout goodsInfoContainer = new LinearLayout( context );
		goodsInfoContainer.setLayoutParams( rootParams );
		goodsInfoContainer.setOrientation( LinearLayout.HORIZONTAL );
		// 设置背景
		SkinManager.getInstance(context).loadBackground(goodsInfoContainer, 12583084);
		
		// 商品图标
		LinearLayout.LayoutParams goodsIconParams = new LinearLayout.LayoutParams( DisplayUtil.dipToPx( context, 50 ), DisplayUtil.dipToPx( context, 50 ) );
		goodsIconParams.gravity = Gravity.CENTER_VERTICAL;
		goodsIconParams.leftMargin = DisplayUtil.dipToPx( context, 10 );
		
		ImageView goodsIcon = new ImageView( context );
		goodsIcon.setScaleType( ImageView.ScaleType.FIT_XY );		
		goodsIcon.setLayoutParams( goodsIconParams );		
		// 设置图标
		ImageLoader.loadInto( context, this.goodsIcon, goodsIcon );
		
		goodsInfoContainer.addView( goodsIcon );
		
		// 名字和数量容器
		LinearLayout.LayoutParams containerParmas = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		containerParmas.gravity = Gravity.CENTER_VERTICAL;
		containerParmas.leftMargin = DisplayUtil.dipToPx( context, 10 );
		LinearLayout container = new LinearLayout( context );
		container.setOrientation( LinearLayout.VERTICAL );
		container.setLayoutParams( containerParmas );
		goodsInfoContainer.addView( container );
				
		// 商品名称
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		TextView nameText = new TextView( context );
		nameText.setLayoutParams( nameParams );
		nameText.setTextSize( TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDip( context, 18 ) );
		nameText.setTextColor( 0xff333333 );
		nameText.setText( goodsName );
		container.addView( nameText );
		
		// 数量
		LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		countParams.topMargin = DisplayUtil.dipToPx( context, 8 );
		TextView countText = new TextView( context );
		countText.setLayoutParams( countParams );
		countText.setTextSize( TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDip( context, 15 ) );
		countText.setTextColor( 0xffee1e1e );
		// The quantity is fixed text; nothing in this view changes it.
		countText.setText( "数量：1个" );
		container.addView( countText );
					
		return goodsInfoContainer;
	}
	
	
	/**
	 * 创建“收货人信息”表格
	 */
	protected View createInputForm(){
		// 获取上下文对象，检测参数
		final Context context = getContext();
		if( context == null )
			return null;
				
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		rootParams.topMargin = DisplayUtil.dipToPx( context, 10 );
		rootParams.leftMargin = DisplayUtil.dipToPx( context, 9 );
		rootParams.rightMargin = DisplayUtil.dipToPx( context, 9 );
						
		LinearLayout rootContainer = new LinearLayout( context );
		rootContainer.setLayoutParams( rootParams );
		rootContainer.setOrientation( LinearLayout.VERTICAL );
		// A focusable parent takes focus before its descendants by default, which keeps the first
		// EditText from grabbing focus when the view appears.
		rootContainer.setFocusable( true );
		rootContainer.setFocusableInTouchMode( true );
		// 设置背景
		SkinManager.getInstance(context).loadBackground(rootContainer, 12583084);
		
		// 收货地址标签和编辑框
		LinearLayout.LayoutParams addressContainerParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		LinearLayout addressContainer = new LinearLayout( context );		
		addressContainer.setOrientation( LinearLayout.HORIZONTAL );
		addressContainer.setLayoutParams( addressContainerParams );
		
		LinearLayout.LayoutParams addressLabelParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		addressLabelParams.leftMargin = DisplayUtil.dipToPx( context, 10 );
		addressLabelParams.gravity = Gravity.CENTER_VERTICAL;
		TextView addressLaber = new TextView( context );
		addressLaber.setLayoutParams( addressLabelParams );
		addressLaber.setTextSize( TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDip( context, 15 ) );
		addressLaber.setTextColor( 0xff666666 );
		addressLaber.setText( "收货地址：" );
		addressContainer.addView( addressLaber );
		
		// Width 0 with weight 1 makes the edit box fill the row width left after the label, minus
		// a 10dp right margin.
		LinearLayout.LayoutParams addressInputParams = new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT );
		addressInputParams.topMargin = DisplayUtil.dipToPx( context, 13 );
		addressInputParams.bottomMargin = DisplayUtil.dipToPx( context, 13 );
		addressInputParams.rightMargin = DisplayUtil.dipToPx( context, 10 );
		addressInputParams.weight = 1;
		addressInputParams.gravity = Gravity.CENTER_VERTICAL;
		addressEdit = new EditText( context );
		addressEdit.setLayoutParams( addressInputParams );
		addressEdit.setTextSize( TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDip( context, 15 ) );
		addressEdit.setTextColor( 0xff666666 );
		// A transparent background and zero padding drop the default EditText frame, so the text
		// sits flush in the card's row.
		addressEdit.setBackgroundColor( 0x00000000 );
		// The address is capped at 50 characters; the receiver name is capped at 10 and the phone
		// at 20 below.
		addressEdit.setFilters( new InputFilter[]{ new InputFilter.LengthFilter( 50 ) } );
		addressEdit.setPadding( 0,0,0,0 );
		addressContainer.addView( addressEdit );
				
		rootContainer.addView( addressContainer );

		
		// 分割线
		LinearLayout.LayoutParams delimiterParams1 = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 1 );
		View delimiter1 = new View( context );
		delimiter1.setLayoutParams( delimiterParams1 );
		SkinManager.getInstance(context).loadBackground(delimiter1, 4194474);
		rootContainer.addView( delimiter1 );
				
		// 收货人标签和编辑框
		LinearLayout.LayoutParams receiverContainerParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		LinearLayout receiverContainer = new LinearLayout( context );		
		receiverContainer.setOrientation( LinearLayout.HORIZONTAL );
		receiverContainer.setLayoutParams( receiverContainerParams );
		
		LinearLayout.LayoutParams receiverLabelParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		receiverLabelParams.leftMargin = DisplayUtil.dipToPx( context, 10 );
		receiverLabelParams.gravity = Gravity.CENTER_VERTICAL;
		TextView receiverLaber = new TextView( context );
		receiverLaber.setLayoutParams( receiverLabelParams );
		receiverLaber.setTextSize( TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDip( context, 15 ) );
		receiverLaber.setTextColor( 0xff666666 );
		receiverLaber.setText( "收货人姓名：" );
		receiverContainer.addView( receiverLaber );
		
		LinearLayout.LayoutParams receiverInputParams = new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT );
		receiverInputParams.topMargin = DisplayUtil.dipToPx( context, 13 );
		receiverInputParams.bottomMargin = DisplayUtil.dipToPx( context, 13 );
		receiverInputParams.rightMargin = DisplayUtil.dipToPx( context, 10 );
		receiverInputParams.weight = 1;
		receiverInputParams.gravity = Gravity.CENTER_VERTICAL;
		receiverEdit = new EditText( context );
		receiverEdit.setLayoutParams( receiverInputParams );
		receiverEdit.setTextSize( TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDip( context, 15 ) );
		receiverEdit.setTextColor( 0xff666666 );
		// The 10-character cap also truncates a longer server-supplied name during prefill.
		receiverEdit.setFilters( new InputFilter[]{ new InputFilter.LengthFilter( 10 ) } );
		receiverEdit.setBackgroundColor( 0x00000000 );
		receiverEdit.setPadding( 0,0,0,0 );
		receiverContainer.addView( receiverEdit );
				
		rootContainer.addView( receiverContainer );

		
		// 分割线
		LinearLayout.LayoutParams delimiterParams2 = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 1 );
		View delimiter2 = new View( context );
		delimiter2.setLayoutParams( delimiterParams2 );
		SkinManager.getInstance(context).loadBackground(delimiter2, 4194474);
		rootContainer.addView( delimiter2 );
				
		// 联系电话标签和编辑框
		LinearLayout.LayoutParams phoneContainerParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		LinearLayout phoneContainer = new LinearLayout( context );		
		phoneContainer.setOrientation( LinearLayout.HORIZONTAL );
		phoneContainer.setLayoutParams( phoneContainerParams );
		
		LinearLayout.LayoutParams phoneLabelParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		phoneLabelParams.leftMargin = DisplayUtil.dipToPx( context, 10 );
		phoneLabelParams.gravity = Gravity.CENTER_VERTICAL;
		TextView phoneLaber = new TextView( context );
		phoneLaber.setLayoutParams( phoneLabelParams );
		phoneLaber.setTextSize( TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDip( context, 15 ) );
		phoneLaber.setTextColor( 0xff666666 );
		phoneLaber.setText( "联系电话：" );
		phoneContainer.addView( phoneLaber );
		
		LinearLayout.LayoutParams phoneInputParams = new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT );
		phoneInputParams.topMargin = DisplayUtil.dipToPx( context, 13 );
		phoneInputParams.bottomMargin = DisplayUtil.dipToPx( context, 13 );
		phoneInputParams.rightMargin = DisplayUtil.dipToPx( context, 10 );
		phoneInputParams.weight = 1;
		phoneInputParams.gravity = Gravity.CENTER_VERTICAL;
		phoneEdit = new EditText( context );
		phoneEdit.setLayoutParams( phoneInputParams );
		phoneEdit.setTextSize( TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDip( context, 15 ) );
		phoneEdit.setTextColor( 0xff666666 );
		// The 20-character cap is a length limit only; the content of the phone field is not
		// checked here.
		phoneEdit.setFilters( new InputFilter[]{ new InputFilter.LengthFilter( 20 ) } );
		phoneEdit.setBackgroundColor( 0x00000000 );
		phoneEdit.setPadding( 0,0,0,0 );
		phoneContainer.addView( phoneEdit );
				
		rootContainer.addView( phoneContainer );

		return rootContainer;
	}
	
	
	/**
	 * 创建“确认”“取消”按钮
	 */
	protected View createButtons(){
		// 获取上下文对象，检测参数
		final Context context = getContext();
		if( context == null )
			return null;
				
		// 按钮条容器
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx( context, 40 ) );
		rootParams.topMargin = DisplayUtil.dipToPx( context, 15 );
		rootParams.leftMargin = DisplayUtil.dipToPx( context, 9 );
		rootParams.rightMargin = DisplayUtil.dipToPx( context, 9 );
		rootParams.bottomMargin = DisplayUtil.dipToPx( context, 15 );
						
		LinearLayout rootContainer = new LinearLayout( context );
		rootContainer.setLayoutParams( rootParams );
		rootContainer.setOrientation( LinearLayout.HORIZONTAL );
		
		// 确定按钮
		final LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT );
		confirmParams.weight = 1;
		TextView confirm = new TextView( context );
		confirm.setLayoutParams( confirmParams );
		confirm.setText( "确认兑换" );
		confirm.setTextSize( TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDip( context, 16 ) );
		confirm.setTextColor( 0xffffffff );
		// 设置普通、按下状态背景
		SkinManager.getInstance(context).setStateBackground(confirm, 12583085, 12583086, 12583085);
		confirm.setGravity( Gravity.CENTER );
		
		rootContainer.addView( confirm );
		
		confirm.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
								
				SupportLogger.info( "ConfirmAddressView", "textViewConfirm click" );
				
				// 保存填写的地址等信息，兑换商品
				ExchangeRequest2 xrequest = ExchangeRequest2.create( goodsId, goodsName , goodsType );
												
				// 地址，联系人，电话
				String address = "";
				String receiverName = "";
				String phone = "";
				
				// Each read is null-guarded and trimmed, so whitespace-only input becomes "" and
				// fails validation.
				if( addressEdit != null ){
					address = addressEdit.getText().toString().trim();					
				}
				
				if( receiverEdit != null ){
					receiverName = receiverEdit.getText().toString().trim();					
				}
				
				if( phoneEdit != null ){
					phone = phoneEdit.getText().toString().trim();					
				}
				
				// 检测各项输入值
				if( !validateInput( address, receiverName, phone ) ){
					return ;
				}
				
				// 开始兑换
				ExchangeRequest.doExchange( context, xrequest , address, receiverName, phone, new ExchangeRequest.ExchangeCallback() {
					
					@Override
					public void onStart() {
						
						showExchangingProgress();
					}
					
					@Override
					public void onResult(ExchangeRequest.ExchangeResult result) {
						
						hideProgress();
					}
				});
				
			}
		});
		
		final LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT );
		cancelParams.weight = 1;
		cancelParams.leftMargin = DisplayUtil.dipToPx( context, 10 );
		
		TextView cancel = new TextView( context );
		cancel.setLayoutParams( cancelParams );
		cancel.setText( "取消兑换" );
		cancel.setGravity( Gravity.CENTER );
		cancel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleDip( context, 16 ) );
		cancel.setTextColor( 0xff666666 );
		// 设置普通、按下状态背景
		SkinManager.getInstance(context).setStateBackground(cancel, 12583097, 12583098, 12583097);
		
		rootContainer.addView( cancel );
		
		cancel.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SupportLogger.info( "ConfirmAddressView", "textViewCancel click" );
				
				// The same finish logic as the title-bar back area.
				if( null == context )
					return ;
				
				if( context instanceof Activity )
					((Activity)context).finish();
			}
		});
		
		return rootContainer;
	}
	
	/**
	 * 检测地址、联系人、联系电话是否有效
	 * @param address 收货地址
	 * @param receiverName 收货人
	 * @param phone 联系电话
	 * @return true 有效 false 无效
	 */
	protected boolean validateInput( String address, String receiverName, String phone ){
				
		// 获取上下文对象，检测参数
		final Context context = getContext();
		// Without a context the input is rejected and no toast is shown.
		if( context == null )
			return false;
		
		// Checks run in the order address, name, phone, and the first empty one shows its toast
		// and stops. For example, with the address and phone both empty, only the address message
		// appears.
		if ( TextUtils.isEmpty( address ) ){
			ToastUtil.showToast( context, "请填写地址信息！" );
			return false;
		}
		
		if ( TextUtils.isEmpty( receiverName ) ){
			ToastUtil.showToast( context, "请填写姓名！" );
			return false;
		}
		
		if ( TextUtils.isEmpty( phone ) ){
			ToastUtil.showToast( context, "请填写电话号码！" );
			return false;
		}
		
		return true;
	}
	
	
	
}

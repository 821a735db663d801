/*
 * Shows the account screen: it fills in the nickname, avatar and membership state from the app's
 * current user, opens a screen for each menu row, signs the user out, and sells membership through
 * a payment request. onCreateView reads the stored login id into isLogin, starts the asynchronous
 * price fetch and registers a local receiver. ktVip opens the price popup only after that list has
 * arrived non-empty. Inside the popup, vipPriceList, vipPrice1 and priceAdapter are shared state:
 * tapping a row rewrites every item's select flag and the price label, and the confirm button
 * sends vipPrice1's id to the server. The server's answer is turned into a PayReq sent through the
 * IWXAPI handle, and a reloadUser broadcast refetches the user and repaints the header.
 */
package com.renvoto.xiangguoedu;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.LocalBroadcastManager;

import com.library.flowlayout.FlowLayoutManager;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvoto.xiangguoedu.model.User;
import com.renvoto.xiangguoedu.model.VipPrice;
import com.renvoto.xiangguoedu.model.WXPAyModel;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;
import com.renvoto.xiangguoedu.view.CircleImageView;
import com.renvoto.xiangguoedu.view.CommonPopupWindow;

import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class MeFragment extends Fragment {
    private ImageView vip_icon;
    private RelativeLayout me_lxkf;
    private IWXAPI api;
    private CircleImageView touxiang;
    private RelativeLayout me_kecheng, me_order, me_dizhi, me_youhuiquan, me_guanzhu, me_fapiao, me_yaoqingma, me_xuzhi;
    private TextView edit_password, tuichu;
    private RelativeLayout vip;
    /**
     * Stored user id, read once in onCreateView. Any value above zero counts as signed in, and the
     * default -1 means signed out. Neither onStart nor the reloadUser receiver reads it again.
     */
    private long isLogin;
    /**
     * Prices from the type-0 request. It stays null until that request succeeds. Each item's
     * select flag marks which row the popup highlights.
     */
    private List<VipPrice> vipPriceList;
    private SlimAdapter priceAdapter;
    /**
     * The price row currently chosen in the popup. It is set both when a selected item is bound
     * and when a row is tapped, and the confirm button reads its id.
     */
    private VipPrice vipPrice1;
    /**
     * Replaced by a new popup on every ktVip call, so it always refers to the most recently built
     * window.
     */
    private CommonPopupWindow window;
    /**
     * Payment parameters from the last successful buyVip response; wxPay reads every field from
     * here.
     */
    private WXPAyModel wxPay;
    private TextView me_username;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private   View rootView;
    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.fragment_me, container, false);
        // The handle is used only by wxPay to send the payment request.
        api = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER");
        initView(rootView);
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing "id" key yields -1, which fails every isLogin > 0 check, so most menu rows do
        // nothing until a positive id has been stored.
        isLogin = pref.getLong("id", -1);
        // Only type 0 stores its result. The call returns at once, so vipPriceList stays null
        // until the callback runs.
        initVipPrice(0);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment rather than its view.
        initReceiver();
        return rootView;
    }

    public void initView(View view) {
        vip_icon = (ImageView) view.findViewById(R.id.vip_icon);
        me_lxkf = (RelativeLayout) view.findViewById(R.id.me_lxkf);
        touxiang = (CircleImageView) view.findViewById(R.id.touxiang);
        me_kecheng = (RelativeLayout) view.findViewById(R.id.me_kecheng);
        me_order = (RelativeLayout) view.findViewById(R.id.me_order);
        me_dizhi = (RelativeLayout) view.findViewById(R.id.me_dizhi);
        me_youhuiquan = (RelativeLayout) view.findViewById(R.id.me_youhuiquan);
        me_guanzhu = (RelativeLayout) view.findViewById(R.id.me_guanzhu);
        me_fapiao = (RelativeLayout) view.findViewById(R.id.me_fapiao);
        me_yaoqingma = (RelativeLayout) view.findViewById(R.id.me_yaoqingma);
        me_xuzhi = (RelativeLayout) view.findViewById(R.id.me_xuzhi);
        edit_password = (TextView) view.findViewById(R.id.edit_password);
        tuichu = (TextView) view.findViewById(R.id.tuichu);
        vip = (RelativeLayout) view.findViewById(R.id.vip);
        me_username=(TextView)view.findViewById(R.id.me_username);
        // Must run after every findViewById above, because initCommon attaches listeners and
        // initValue writes into these views.
        initCommon();

    }

    private void initCommon() {
        me_lxkf.setOnClickListener(onClickListener);
        touxiang.setOnClickListener(onClickListener);
        me_kecheng.setOnClickListener(onClickListener);
        me_order.setOnClickListener(onClickListener);
        me_dizhi.setOnClickListener(onClickListener);
        me_youhuiquan.setOnClickListener(onClickListener);
        me_guanzhu.setOnClickListener(onClickListener);
        me_fapiao.setOnClickListener(onClickListener);
        me_yaoqingma.setOnClickListener(onClickListener);
        me_xuzhi.setOnClickListener(onClickListener);
        edit_password.setOnClickListener(onClickListener);
        tuichu.setOnClickListener(onClickListener);
        vip.setOnClickListener(onClickListener);
        initValue();
    }

    /**
     * Does nothing when there is no current user, so the layout defaults stay visible after
     * sign-out. It is called from initCommon, onStart and the reloadUser receiver.
     */
    private void initValue() {
        //昵称、头像、会员状态
        if(App.init().getCurrentUser()!=null){
            me_username.setText(App.init().getCurrentUser().getNickName());
            Picasso.with(getActivity()).load(Config.SERVER_RESOURCE +
                    App.init().getCurrentUser().getPath()).placeholder(R.mipmap.default_tx).into(touxiang);
            // Only getIsVip() == 1 counts as a member. A member sees the badge and loses the
            // purchase row; any other value shows the row and hides the badge.
            if (App.init().getCurrentUser().getIsVip() == 1) {
                vip_icon.setVisibility(View.VISIBLE);
                vip.setVisibility(View.GONE);
            } else {
                vip_icon.setVisibility(View.GONE);
                vip.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Repaints the header each time the fragment becomes visible, so profile edits made in
        // another screen show up on return.
        initValue();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.me_lxkf: //联系客服
                    // Each menu row below repeats this check; when isLogin is not positive the tap
                    // is ignored. The avatar is the one exception: it opens the login screen
                    // instead.
                    if (isLogin > 0) {
                        intent = new Intent();
                        intent.setClass(getActivity(), KefuListActivity.class);
                        intent.putExtra("type", 3);
                        startActivity(intent);
                    }
                    break;
                case R.id.edit_password:
                    if (isLogin > 0) {
                        intent = new Intent();
                        intent.setClass(getActivity(), WangjimimaActivity.class);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    }
                    break;
                case R.id.touxiang:    //个人信息
                    if (isLogin > 0) {
                        intent = new Intent();
                        intent.setClass(getActivity(), MeDetailActivity.class);
                        startActivity(intent);
                    }else{
                        intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.me_kecheng:    //我的课程
                    if (isLogin > 0) {
                        intent = new Intent();
                        intent.setClass(getActivity(), MyKechengActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.me_order:    //订单信息
                    if (isLogin > 0) {
                        intent = new Intent();
                        intent.setClass(getActivity(), MyOrderInfo.class);
                        startActivity(intent);
                    }

                    break;
                case R.id.me_dizhi:   //收货地址
                    if (isLogin > 0) {
                        intent = new Intent();
                        intent.setClass(getActivity(), DizhiListActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    }

                    break;
                case R.id.me_youhuiquan: //优惠券
                    if (isLogin > 0) {
                        intent = new Intent();
                        intent.setClass(getActivity(), YouhuiquanActivity.class);
                        startActivity(intent);
                    }

                    break;
                case R.id.me_guanzhu:   //关注
                    if (isLogin > 0) {
                        intent = new Intent();
                        intent.setClass(getActivity(), FollowActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.me_fapiao:    //发票
                    if (isLogin > 0) {
                        intent = new Intent();
                        intent.setClass(getActivity(), FapiaoActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    }
                    break;
                case R.id.me_yaoqingma: //邀请码
                    if (isLogin > 0) {
                        intent = new Intent();
                        intent.setClass(getActivity(), MyYQMActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tuichu:       //退出
                    // The confirmation dialog only appears when a user object exists. The actual
                    // reset happens in the positive-button callback.
                    if (App.init().getCurrentUser() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("注销");
                        builder.setMessage("确定注销账号吗？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Overwrites the stored profile with signed-out defaults. "id"
                                // goes back to -1, the value that onCreateView treats as signed
                                // out.
                                editor = pref.edit();
                                editor.putLong("id", -1);
                                editor.putString("txpath", "");
                                editor.putInt("isvip", 0);
                                editor.putInt("age", 0);
                                editor.putInt("sex", 1);
                                editor.putString("nickname", "");
                                editor.putString("phone", "");
                                editor.putString("viptime", "");
                                editor.putInt("residualintegral", -1);
                                // Clears the in-memory user so that initValue and the tuichu check
                                // both see the signed-out state.
                                App.init().setUser(null);
                                editor.commit();
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                // Finishes the host activity after starting the login screen, so
                                // back navigation cannot return to the signed-in screen.
                                getActivity().finish();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        builder.show();
                    }
                    break;
                case R.id.vip:
                    // Unlike the other rows, this one has no isLogin check. Purchasing later reads
                    // the current user's id in buyVip.
                    ktVip();
                    break;
            }
        }
    };

    //vip开通服务
    public void ktVip() {
        // Covers both the case where the price request has not yet succeeded (null) and an empty
        // result.
        if (vipPriceList == null || vipPriceList.size() <= 0) {
            Toast.makeText(getActivity(), "暂未开通", Toast.LENGTH_LONG).show();
        } else {
            // The first price is preselected and its amount seeds the popup label. Type 1 is the
            // only value for which initList re-marks the selection when a row is tapped.
            VipPrice mode=vipPriceList.get(0);
            mode.setSelect(1);
            initPayWindow(mode.getPrice(),1);
            // The popup is replaced on each call, so the animation style has to be set again every
            // time.
            window.getPopupWindow().setAnimationStyle(R.style.animTranslate);
            // priceAdapter is assigned inside the popup's initView override. This call therefore
            // depends on that override having run while initPayWindow built the window.
            priceAdapter.updateData(vipPriceList);
            window.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            // Dims the activity behind the popup to 30% alpha. The dismiss listener installed in
            // initWindow restores alpha 1 and clears the flag.
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.3f;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(lp);

        }

    }
    //初始化会员价格列表
    private void initVipPrice(final int type) {
        // The type goes into the query string. The success callback keeps the list only for type
        // 0, and only when the status is 200.
        String url = "mobile/UserApi/Vipprice?type=" + type;
        new MainClient<VipPrice>(getActivity()).getByAsyn(url, null, new ObjectCallBack<VipPrice>() {
            @Override
            public void onSuccess(HttpResult<VipPrice> result) {
                if (result.getStatus() == 200) {
                    if (type == 0) {
                        vipPriceList = result.getList();
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onLoading() {

            }
        });
    }
    /**
     * Builds a new popup each time. The price shown first comes from the argument, and type is
     * captured for the row-tap handler's initList call.
     */
    private void initPayWindow(double price,final int type) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // The popup is 70% of the screen width and as tall as its content. For example, a
        // 1080-pixel-wide screen gives (int)(1080 * 0.7) = 756 pixels.
        window = new CommonPopupWindow(getActivity(), R.layout.pay_window, (int) (screenWidth * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT) {

            @Override
            protected void initView() {
                View view = getContentView();
                final TextView pay_price = (TextView) view.findViewById(R.id.pay_price);
                pay_price.setText(""+price);
                ((TextView)view.findViewById(R.id.window_title)).setText("橡果会员");
                RecyclerView payRecycler = (RecyclerView) view.findViewById(R.id.zengzhi_payrc);
                FlowLayoutManager flowManager = new FlowLayoutManager();
                payRecycler.setLayoutManager(flowManager);
                TextView commitPay = (TextView) view.findViewById(R.id.commit_pay);
                commitPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses whichever row vipPrice1 points to at the moment of the tap: either
                        // the one last bound as selected, or the one last tapped.
                        buyVip(vipPrice1.getId());
                    }
                });
                priceAdapter = SlimAdapter.create().register(R.layout.pay_rc_item, new SlimInjector<VipPrice>() {
                    @Override
                    public void onInject(VipPrice data, IViewInjector injector) {
                        // Binding a selected item also records it in vipPrice1. If several items
                        // carry select 1, the last one bound wins.
                        if (data.getSelect() == 1) {
                            vipPrice1 = data;
                            injector.background(R.id.pay_item_text, R.drawable.pay_mothstyle);
                            injector.textColor(R.id.pay_item_text, getResources().getColor(R.color.white));
                        } else {
                            injector.background(R.id.pay_item_text, R.drawable.pay_mothstyle2);
                            injector.textColor(R.id.pay_item_text, getResources().getColor(R.color.black));
                        }
                        injector.text(R.id.pay_item_text, data.getOpenMonth() + "个月").
                                clicked(R.id.pay_item_text, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The tag set on the same view below carries the VipPrice,
                                        // so the tapped row's data is read back here without using
                                        // a position.
                                        vipPrice1 = (VipPrice) view.getTag();
                                        // Re-marks the selection and refreshes the adapter, which
                                        // rebinds the rows with the new highlight.
                                        initList(type);
                                        pay_price.setText(""+vipPrice1.getPrice());
                                    }
                                }).tag(R.id.pay_item_text, data);
                    }
                }).attachTo(payRecycler);
            }

            @Override
            protected void initWindow() {
                // The base setup runs first, then the dismiss listener is added. Any dismissal,
                // including the one in buyVip, goes through it and undoes the dimming.
                super.initWindow();
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                        lp.alpha = 1f;
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getActivity().getWindow().setAttributes(lp);
                    }
                });
            }

            @Override
            protected void initEvent() {

            }
        };
    }
    private void initList(int type) {
        // Only type 1 changes anything. Every item is reset to 0, and the item whose id matches
        // vipPrice1's id is set back to 1, leaving one highlighted row.
        if (type == 1) {
            for (int i = 0; i < vipPriceList.size(); i++) {
                VipPrice mode = vipPriceList.get(i);
                mode.setSelect(0);
                if (mode.getId() == vipPrice1.getId()) {
                    mode.setSelect(1);
                }
                vipPriceList.set(i, mode);
            }
            // The adapter receives the same list object with its flags updated in place, which
            // triggers rebinding.
            priceAdapter.updateData(vipPriceList);
        }
    }
    private void buyVip(final Long vipPriceId) {
        // Reads the current user's id when called, so a user object must exist by the time the
        // confirm button is tapped.
        String url = "mobile/wx/wxUserVipPay?vipPriceId=" + vipPriceId + "&userId=" + App.init().getCurrentUser().getId();
        new MainClient<WXPAyModel>(getActivity()).getByAsyn(url, null, new ObjectCallBack<WXPAyModel>() {
            @Override
            public void onSuccess(HttpResult<WXPAyModel> result) {
                // On status 200, the response is stored first, then the popup is dismissed (which
                // restores the window's brightness), then the payment request goes out. Other
                // statuses and errors leave the popup open.
                if (result.getStatus() == 200) {
                    wxPay = result.getData();
                    window.getPopupWindow().dismiss();
                    wxPay();
                }
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onLoading() {
            }
        });
    }

    /**
     * Holds the reloadUser listener so onDestroy can unregister the same instance.
     */
    BroadcastReceiver receiver;

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast refetches the user by the current user's id. The broadcast's
                // intent data is not read; the id comes from App's current user.
                new MainClient<User>(getActivity()).getByAsyn("/mobile/UserApi/getUserByUserId" + "?id=" + App.init().getCurrentUser().getId(), null, new ObjectCallBack<User>() {
                    @Override
                    public void onSuccess(HttpResult<User> result) {
                        if (result.getStatus() == 200) {
                            User user1 = result.getData();
                            // Writes the fresh profile to preferences, including keys that
                            // sign-out does not touch (barCode, gradeId,
                            // childKnowledgecategoryId). It also sets the in-memory user before
                            // committing.
                            editor = pref.edit();
                            editor.putLong("id", user1.getId());
                            editor.putString("txpath", user1.getPath());
                            editor.putInt("isvip", user1.getIsVip());
                            editor.putInt("age", user1.getAge());
                            editor.putInt("sex", user1.getSex());
                            editor.putString("nickname", user1.getNickName());
                            editor.putString("phone", user1.getPhone());
                            editor.putString("viptime", user1.getVipTime());
                            editor.putString("barCode", user1.getBarCode());
                            editor.putInt("residualintegral", user1.getResidualintegral());
                            editor.putLong("gradeId", user1.getGradeId());
                            editor.putLong("childKnowledgecategoryId", user1.getChildKnowledgecategoryId());
                            App.init().setUser(user1);
                            editor.commit();
                            // Repaints the nickname, avatar and membership views from the user
                            // that was just stored.
                            initValue();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }

                    @Override
                    public void onLoading() {

                    }
                });
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app with the
        // action "reloadUser" reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("reloadUser"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }
    /**
     * Copies the server's payment fields unchanged into a PayReq and hands it to the API handle.
     * It runs only after buyVip has filled in wxPay.
     */
    private void wxPay() {
        PayReq request = new PayReq();
        request.appId = wxPay.getAppid();
        request.partnerId = wxPay.getPartnerid();
        request.prepayId = wxPay.getPrepayid();
        request.nonceStr = wxPay.getNoncestr();
        // Keeps the first ten characters of the timestamp. For example, "1234567890123" becomes
        // "1234567890". A string shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        request.timeStamp = wxPay.getTimestamp().substring(0, 10);
        request.packageValue = wxPay.getPackageValue();
        request.sign = wxPay.getSign();
        request.extData = "app data";
        api.sendReq(request);
    }
}

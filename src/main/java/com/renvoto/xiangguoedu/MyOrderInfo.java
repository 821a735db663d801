/*
 * Lists the user's shop orders under four tabs, fetched page by page from the server and shown in
 * a RecyclerView. Pressing a tab sets type and resets page to 1, and initData then highlights that
 * tab and requests the page; scrolling to the last row raises page and requests the next one. A
 * page-1 reply replaces the shared data list, later pages append to it, and the adapter is
 * refreshed from that list. Each row derives a status from the pay, send and sign flags, and may
 * show a delete button that removes the order on the server and then from the list.
 */
package com.renvoto.xiangguoedu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.OrderListModel;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;

import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class MyOrderInfo extends BaseActivity {
    private RelativeLayout btn_1, btn_2, btn_3, btn_4;
    private TextView t1, t2, t3, t4;
    private View v1, v2, v3, v4;
    /**
     * Tab number from 1 to 4. It is sent in the request URL, and initOption uses it to pick which
     * tab to highlight.
     */
    private int type = 1;
    /**
     * 1-based page number; it goes up on scroll and back down when a later page fails.
     */
    private int page = 1;
    /**
     * True from a request until its matching reply arrives; while it is set, the scroll listener
     * asks for no further pages.
     */
    private boolean isLoading = false;
    private SlimAdapter adapter;
    private RecyclerView order_rc;
    /**
     * Holds every order loaded so far across pages. It stays null until the first successful
     * page-1 reply, and it is passed to the adapter on each update.
     */
    private List<OrderListModel> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_info);
        // initView must run first, because the other two steps use the views it looks up, and
        // initData also recolours the tab views through initOption.
        initView();
        initRectclerView();
        initData();
    }

    private void initView() {
        btn_1 = (RelativeLayout) findViewById(R.id.btn_1);
        btn_2 = (RelativeLayout) findViewById(R.id.btn_2);
        btn_3 = (RelativeLayout) findViewById(R.id.btn_3);
        btn_4 = (RelativeLayout) findViewById(R.id.btn_4);

        v1 = findViewById(R.id.v1);
        v2 = findViewById(R.id.v2);
        v3 = findViewById(R.id.v3);
        v4 = findViewById(R.id.v4);

        t1 = (TextView) findViewById(R.id.t1);
        t2 = (TextView) findViewById(R.id.t2);
        t3 = (TextView) findViewById(R.id.t3);
        t4 = (TextView) findViewById(R.id.t4);

        order_rc = (RecyclerView) findViewById(R.id.order_rc);

        initCommon();
    }

    private void initCommon() {
        btn_1.setOnClickListener(onClickListener);
        btn_2.setOnClickListener(onClickListener);
        btn_3.setOnClickListener(onClickListener);
        btn_4.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every tab resets page to 1, so its reply replaces the list instead of being appended
            // to the previous tab's orders.
            switch (v.getId()) {
                case R.id.btn_1:
                    type = 1;
                    page = 1;
                    initData();
                    break;
                case R.id.btn_2:
                    type = 2;
                    page = 1;
                    initData();
                    break;
                case R.id.btn_3:
                    type = 3;
                    page = 1;
                    initData();
                    break;
                case R.id.btn_4:
                    type = 4;
                    page = 1;
                    initData();
                    break;
                default:
                    break;
            }
        }
    };

    private void initRectclerView() {
        order_rc.setLayoutManager(new LinearLayoutManager(this));
        adapter = SlimAdapter.create()
                .register(R.layout.order_item, new SlimInjector<OrderListModel>() {
                    @Override
                    public void onInject(OrderListModel data, final IViewInjector injector) {
                        // The flags are turned into strings with "" + so a null flag becomes
                        // "null" and equals never throws. Unpaid gives the first label, paid but
                        // not sent the second, paid and sent but not signed the third, and
                        // anything else the last; for example, isPay "是" with isSend "否" gives
                        // "待发货".
                        String status = "";
                        String isPay = "" + data.getIsPay();
                        String isSend = "" + data.getIsSend();
                        String isSign = "" + data.getIsSign();
                        if (isPay.equals("否")) {
                            status = "待付款";
                        } else if (isPay.equals("是") && isSend.equals("否")) {
                            status = "待发货";
                        } else if (isPay.equals("是") && isSend.equals("是") && isSign.equals("否")) {
                            status = "待签收";
                        } else {
                            status = "交易成功";
                        }
                        // Name, price and image come only from the first product of the order, so
                        // each order needs at least one product or get(0) throws.
                        injector.text(R.id.time, "" + data.getTime())
                                .text(R.id.status, status)
                                .text(R.id.order_no, "订单号：" + data.getOrderCode())
                                .text(R.id.order_productName, "" + data.getProductlist().get(0).getProductName())
                                .text(R.id.order_price, "" + data.getProductlist().get(0).getPrice())
                                .text(R.id.zongjia, "总价：" + data.getTotal());
                        Picasso.with(MyOrderInfo.this).load(Config.SERVER_RESOURCE + data.getProductlist().get(0).getPath()).into((ImageView) injector.findViewById(R.id.order_primage));

                        // The delete button is hidden first and shown again only for unpaid or
                        // fully signed orders, because recycled row views keep the visibility set
                        // for an earlier order.
                        injector.visibility(R.id.del, View.GONE);
                        if (isPay.equals("否") || (isPay.equals("是") && isSend.equals("是") && isSign.equals("是"))) {
                            injector.visibility(R.id.del, View.VISIBLE);
                        }

                        // The order is stored as the button's tag, so the confirm handler deletes
                        // the order bound to this row at click time by reading it back through
                        // v.getTag().
                        injector.tag(R.id.del, data).clicked(R.id.del, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MyOrderInfo.this);
                                builder.setTitle("注销");
                                builder.setMessage("确定注销账号吗？");

                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteData((OrderListModel) v.getTag());
                                    }
                                });
                                // Cancel only closes the dialog.
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                })
                .attachTo(order_rc);
        order_rc.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //                获取加载的最后一个可见视图在适配器的位置。
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();

                int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // The next page is asked once the last row shows, unless one is still pending or
                // the list is empty.
                if (!isLoading && layoutManager.getItemCount() > 0 && lastVisiblePosition == layoutManager.getItemCount() - 1) {
                    // page is raised before initData so the URL names the next page; for example,
                    // on page 1, seeing the last row sets page to 2.
                    page = page + 1;
                    initData();
                }
            }
        });
    }

    private void initData() {
        // The tab highlight is refreshed first, so it matches the type being requested.
        initOption();
        isLoading = true;
        // A reply for another tab or page than the one now asked for is dropped.
        final int requestPage = page, requestType = type;
        // The path segments are page, type and user id, in that order; page 2 of tab 3 for user 7
        // gives "shop/order/getUserOrderByTypesId/2/3/7".
        String url = "shop/order/getUserOrderByTypesId/" + page + "/" + type + "/" + App.init().user.getId();
        new MainClient<OrderListModel>(this).getByAsyn(url, null, new ObjectCallBack<OrderListModel>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(HttpResult<OrderListModel> result) {
                if (requestPage != page || requestType != type) {
                    return;
                }
                // isLoading is cleared whatever the status, so even a non-200 reply lets the next
                // scroll ask again.
                isLoading = false;
                if (result.getStatus() == 200) {
                    // A page-1 reply list becomes data itself; later pages are added into it,
                    // which relies on an earlier page-1 reply having set data.
                    if (page == 1) {
                        data = result.getList();
                    } else {
                        for (OrderListModel orderListModel : result.getList()) {
                            data.add(orderListModel);
                        }
                    }
                    adapter.updateData(data);
                }
            }

            @Override
            public void onError(String error) {
                if (requestPage != page || requestType != type) {
                    return;
                }
                isLoading = false;
                // A failed next page is asked again at the next scroll.
                if (page > 1) {
                    // For example, a failed page 3 sets page back to 2, and the next scroll raises
                    // it to 3 again; page 1 is never lowered.
                    page--;
                }
                showToast("网络错误");
            }
        });
    }

    /**
     * Resets all four tab labels to black and hides all four underline views, then colours the tab
     * matching type; a type outside 1 to 4 leaves no tab highlighted.
     */
    public void initOption() {
        t1.setTextColor(getResources().getColor(R.color.black));
        t2.setTextColor(getResources().getColor(R.color.black));
        t3.setTextColor(getResources().getColor(R.color.black));
        t4.setTextColor(getResources().getColor(R.color.black));
        v1.setVisibility(View.GONE);
        v2.setVisibility(View.GONE);
        v3.setVisibility(View.GONE);
        v4.setVisibility(View.GONE);
        switch (type) {
            case 1:
                t1.setTextColor(getResources().getColor(R.color.order));
                v1.setVisibility(View.VISIBLE);
                break;
            case 2:
                t2.setTextColor(getResources().getColor(R.color.order));
                v2.setVisibility(View.VISIBLE);
                break;
            case 3:
                t3.setTextColor(getResources().getColor(R.color.order));
                v3.setVisibility(View.VISIBLE);
                break;
            case 4:
                t4.setTextColor(getResources().getColor(R.color.order));
                v4.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the order id to the server and, on status 200, removes that object from data and
     * refreshes the adapter; an error reply changes nothing. The tagged object was bound from this
     * same list, so remove finds it.
     */
    public void deleteData(final OrderListModel data) {
        new MainClient<String>(this).getByAsyn("shop/order/updateOrderById?id=" + data.getId(), null, new ObjectCallBack<String>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(HttpResult<String> result) {
                if (result.getStatus() == 200) {
                    MyOrderInfo.this.data.remove(data);
                    adapter.updateData(MyOrderInfo.this.data);
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Closes the screen; it takes a View so that it can serve as a click handler.
     */
    public void back(View v) {
        finish();
    }
}

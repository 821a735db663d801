"""Shop: scroll images, categories, products (pages of 10), product detail and images, the user's
orders (list by state, delete, and the web order page), delivery addresses and invoice details."""
import html

from server import route, ok, fail, db, find, one, next_id, now, page

PAGE = 10
ORDER_STATES = {            # MyOrderInfo tabs 1..4: 待付款, 待发货, 待签收, 交易成功 (its row states, in order)
    1: lambda o: o['isPay'] == '否',
    2: lambda o: o['isPay'] == '是' and o['isSend'] == '否',
    3: lambda o: o['isPay'] == '是' and o['isSend'] == '是' and o['isSign'] == '否',
    4: lambda o: o['isPay'] == '是' and o['isSend'] == '是' and o['isSign'] == '是',
}


@route('GET', 'shop/getScrollImgList')
def scroll_images(req):
    return ok(list=db['shopScrollImgs'])


@route('GET', 'shop/getCategoryList')
def categories(req):
    return ok(list=db['shopCategories'])


@route('GET', 'shop/getTuiJianProductList')
def recommended(req):
    return ok(list=page(find('products', tuijian=1), req.arg('page', 1, int), PAGE))


@route('GET', 'shop/product/getProductListByCategoryId')
def by_category(req):
    return ok(list=page(find('products', categoryId=req.arg('categoryId', 0, int)), req.arg('page', 1, int), PAGE))


@route('GET', 'shop/product/getProductDetail')
def product(req):
    row = one('products', id=req.arg('productId', 0, int))
    return ok(row) if row else fail('商品不存在', 404)


@route('GET', 'shop/product/getScrollImgList')
def product_images(req):
    row = one('products', id=req.arg('productId', 0, int))
    return ok(list=[{'path': p} for p in row['images']] if row else [])


# ---- orders ----

def orders_of(user_id):
    return sorted(find('orders', userId=user_id, isDel=0), key=lambda o: o['time'], reverse=True)


@route('GET', 'shop/order/getUserOrderByTypesId/*')
def orders(req):
    """Path parameters: page / state (1 unpaid, 2 to send, 3 to sign, 4 done) / user id."""
    try:
        number, state, user_id = (int(x) for x in req.rest)
    except ValueError:
        return fail('参数错误', 400)
    rows = [o for o in orders_of(user_id) if ORDER_STATES.get(state, lambda o: True)(o)]
    return ok(list=page(rows, number, PAGE))


@route('POST', 'shop/order/saveOrder')
def save_order(req):
    """ShopOrderActivity: products [{productId, number}] or a coupon (couponId, number), an
    address of the user's and optional invoice details; prices come from the shop. Stored unpaid."""
    body = req.body
    user_id = int(body.get('userId', 0))
    if one('users', id=user_id) is None:
        return fail('请先登录', 401)
    if one('addresses', id=int(body.get('addressId', 0)), userId=user_id) is None:
        return fail('请选择收货地址', 400)
    lines = []
    for item in body.get('productlist') or []:
        product = one('products', id=int(item.get('productId', 0)))
        if product is None:
            return fail('商品不存在', 404)
        lines.append({'productId': product['id'], 'productName': product['name'], 'price': product['price'],
                      'path': product['path'], 'number': max(1, int(item.get('number', 1)))})
    if body.get('couponId'):
        coupon = one('coupons', id=int(body['couponId']))
        if coupon is None:
            return fail('优惠券不存在', 404)
        lines.append({'couponId': coupon['id'], 'productName': coupon['name'], 'price': coupon['couponPrice'],
                      'path': coupon['path'], 'number': max(1, int(body.get('number', 1)))})
    if not lines:
        return fail('订单没有商品', 400)
    order = {'id': next_id('orders'), 'userId': user_id, 'orderCode': 'XG%s%04d' % (now()[:10].replace('-', ''), next_id('orders')),
             'time': now(), 'isPay': '否', 'isSend': '否', 'isSign': '否', 'productlist': lines,
             'total': round(sum(l['price'] * l['number'] for l in lines), 2), 'isDel': 0,
             'addressId': int(body['addressId']), 'vote': body.get('vote')}
    db['orders'].append(order)
    return ok(order, msg='下单成功')


@route('GET', 'shop/order/updateOrderById')
def delete_order(req):
    """Removes an order from the user's list: only an unpaid or a finished one."""
    order = one('orders', id=req.arg('id', 0, int), isDel=0)
    if order is None:
        return fail('订单不存在', 404)
    if order['isPay'] == '是' and order['isSign'] == '否':
        return fail('订单进行中，不能删除', 201)
    order['isDel'] = 1
    return ok(msg='删除成功')


@route('GET', 'education/shop/order/list')
def order_page(req):
    """The web order page MyOrderActivity shows; rows call the app's Interface.toProduct/toCoupon."""
    rows = []
    for o in orders_of(req.arg('userId', 0, int)):
        state = '待付款' if o['isPay'] == '否' else '待发货' if o['isSend'] == '否' else \
            '待签收' if o['isSign'] == '否' else '交易成功'
        items = ''
        for p in o['productlist']:
            call = 'toCoupon' if p.get('couponId') else 'toProduct'
            items += '<div class="item" onclick="Interface.%s(\'%d\')">%s<span>￥%s × %d</span></div>' % (
                call, p.get('couponId') or p['productId'], html.escape(p['productName']), p['price'], p['number'])
        rows.append('<div class="order"><p>订单号：%s <b>%s</b></p>%s<p>%s　总价：￥%s</p></div>' % (
            html.escape(o['orderCode']), state, items, o['time'], o['total']))
    body = ''.join(rows) or '<p>暂无订单</p>'
    page_html = ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
                 '<title>我的订单</title><style>body{font-family:sans-serif;margin:8px}.order{border:1px solid #ccc;'
                 'margin:8px 0;padding:4px 8px}.item{color:#1565c0;padding:6px 0}.item span{float:right;color:#333}'
                 '</style></head><body><h3>我的订单</h3>%s</body></html>') % body
    return 'text/html; charset=utf-8', page_html.encode('utf-8')


# ---- addresses ----

def with_detail(address):
    names = [a['name'] for a in (one('areas', id=address.get(k)) for k in ('areaId', 'childAreaId')) if a]
    address['addressDetail'] = ''.join(names) + address['address']
    return address


@route('GET', 'shop/order/getAddressByUserId')
def addresses(req):
    rows = find('addresses', userId=req.arg('userId', 0, int))
    return ok(list=sorted(rows, key=lambda a: (-a['isDefault'], a['id'])))


@route('GET', 'shop/order/getAddressById')
def address(req):
    row = one('addresses', id=req.arg('id', 0, int))
    return ok(row) if row else fail('地址不存在', 404)


@route('GET', 'shop/order/deleteAddressById')
def delete_address(req):
    row = one('addresses', id=req.arg('addressId', 0, int))
    if row is None:
        return fail('地址不存在', 404)
    db['addresses'].remove(row)
    return ok(msg='删除成功')


@route('POST', 'shop/order/saveAddress')
def save_address(req):
    """A body with the id of a stored address updates it; otherwise a new one. One default a user."""
    body = req.body
    user_id = int(body.get('userId') or 0)
    old = one('addresses', id=int(body.get('id') or 0))
    if old:
        user_id = old['userId']
    if one('users', id=user_id) is None:
        return fail('请先登录', 201)
    if not all((body.get(k) or '').strip() for k in ('realName', 'phone', 'address')):
        return fail('请填写完整的收货信息', 201)
    row = old or {'id': next_id('addresses')}
    row.update({k: body.get(k) for k in ('realName', 'phone', 'address')})
    row.update(userId=user_id, areaId=int(body.get('areaId') or 0), childAreaId=int(body.get('childAreaId') or 0),
               isDefault=1 if int(body.get('isDefault') or 0) == 1 or not find('addresses', userId=user_id) else 0)
    if row['isDefault']:
        for other in find('addresses', userId=user_id):
            if other is not row:
                other['isDefault'] = 0
    if not old:
        db['addresses'].append(row)
    return ok(with_detail(row), msg='保存成功')


# ---- invoice details (vote): one a user ----

VOTE = ('address', 'companyName', 'code', 'registerPhone', 'bankName', 'openPhone')


@route('GET', 'shop/order/getVoteByUserId')
def vote(req):
    return ok(one('votes', userId=req.arg('userId', 0, int)))


@route('POST', 'shop/order/saveVote')
def save_vote(req):
    user_id = int(req.body.get('userId') or 0)
    if one('users', id=user_id) is None:
        return fail('请先登录', 201)
    if not (req.body.get('companyName') or '').strip():
        return fail('请填写单位名称', 201)
    row = one('votes', userId=user_id)
    if row is None:
        row = {'id': next_id('votes'), 'userId': user_id}
        db['votes'].append(row)
    row.update({k: req.body.get(k) or '' for k in VOTE})
    return ok(row, msg='保存成功')

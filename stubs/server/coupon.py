"""Coupons (type 0 discount, 1 amount off, 2 flash sale, 3 cash voucher, 4/5 trial): recommended,
an organisation's, the user's, claim check, claiming, detail and the shop's vouchers."""
import time

from server import route, ok, fail, db, find, one, next_id, now, page


def claimed(user_id, coupon_id):
    return bool(find('userCoupons', userId=user_id, couponId=coupon_id))


def for_user(rows, user_id):
    return [dict(c, userStatus=1 if claimed(user_id, c['id']) else 0) for c in rows]


@route('GET', 'mobile/coupon/getTuiJianCoupon')
def recommended(req):
    return ok(list=for_user(find('coupons', tuijian=1), req.arg('userId', 0, int)))


@route('GET', 'mobile/coupon/getOrganCoupon')
def of_organ(req):
    return ok(list=find('coupons', organId=req.arg('organId', 0, int)))


@route('GET', 'mobile/me/getUserCouponByUserId')
def of_user(req):
    owned = sorted(find('userCoupons', userId=req.arg('userId', 0, int)), key=lambda r: -r['id'])
    return ok(list=[dict(c, userStatus=1) for c in (one('coupons', id=r['couponId']) for r in owned) if c])


@route('GET', 'mobile/jiaoyu/checkYhqInfo')
def check(req):
    """200 = already claimed by this user; any other status = may be claimed."""
    coupon = one('coupons', id=req.arg('cid', 0, int))
    if coupon is None:
        return fail('优惠券不存在', 404)
    if claimed(req.arg('uid', 0, int), coupon['id']):
        return ok(msg='已领取')
    return fail('未领取', 201)


@route('POST', 'mobile/me/saveUserCoupon')
def claim(req):
    user_id, coupon = int(req.body.get('userId') or 0), one('coupons', id=int(req.body.get('couponId') or 0))
    if one('users', id=user_id) is None:
        return fail('请先登录', 201)
    if coupon is None:
        return fail('优惠券不存在', 404)
    if claimed(user_id, coupon['id']):
        return fail('您已经领取过了', 201)
    if coupon['eTime'] < time.strftime('%Y-%m-%d'):
        return fail('优惠券已过期', 201)
    if coupon['number'] <= 0:
        return fail('优惠券已领完', 201)
    coupon['number'] -= 1
    row = {'id': next_id('userCoupons'), 'userId': user_id, 'couponId': coupon['id'], 'time': now()}
    db['userCoupons'].append(row)
    return ok(row, msg='领取成功')


@route('GET', 'mobile/coupon/getCouponById')
def coupon(req):
    row = one('coupons', id=req.arg('id', 0, int))
    return ok(row) if row else fail('优惠券不存在', 404)


@route('GET', 'shop/getShopCoupon')
def shop_coupons(req):
    rows = find('coupons', type=req.arg('type', 3, int))
    return ok(list=page(rows, req.arg('page', 1, int), req.arg('limit', 10, int)))

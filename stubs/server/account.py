"""Accounts: login, registration with an SMS code, password, profile, avatar upload, device id,
VIP prices and WeChat pay orders (stored unpaid: WeChat, the billing host, is not rebuilt),
WeChat sign-in by auth code, and follows of organisations and videos."""
import hashlib
import os
import random
import re
import sys
import time
import uuid

from server import route, ok, fail, db, find, one, next_id, now, uploads

DEFAULT_AVATAR = 'images/avatar/default.png'
APP_ID = 'YOUR_WECHAT_APP_ID'      # the app's own placeholder (LoginActivity.APP_ID)
PARTNER_ID = '1900000109'          # no merchant account here
PAY_KEY = 'stand-in-merchant-key'
PHONE = re.compile(r'^1\d{10}$')
codes = {}                          # phone -> last SMS code sent, checked by saveUser and changePassWord
PROFILE = ('nickName', 'path', 'school', 'email', 'sex', 'gradeId', 'age', 'lat', 'lng',
           'areaId', 'childAreaId', 'childKnowledgecategoryId')


def name_of(collection, id):
    row = one(collection, id=id) if id else None
    return row['name'] if row else ''


def public(user):
    """The user as the app reads it: no password, with the names of its stage, grade and areas."""
    view = {k: v for k, v in user.items() if k != 'passWord'}
    view.update(name=name_of('categories', user.get('gradeId')),
                catename=name_of('categories', user.get('childKnowledgecategoryId')),
                areaname=name_of('areas', user.get('areaId')),
                childname=name_of('areas', user.get('childAreaId')))
    return view


@route('POST', 'mobile/me/loginDo')
def login(req):
    phone, password = str(req.body.get('phone') or '').strip(), req.body.get('passWord') or ''
    if not phone or not password:
        return fail('请输入手机号和密码', 201)
    user = one('users', phone=phone)
    if user is None:
        return fail('该手机号未注册', 201)
    if user.get('passWord') != password:
        return fail('密码错误', 201)
    return ok(public(user), msg='登录成功')


@route('POST', 'mobile/me/sendMessage')
def send_message(req):
    """No SMS gateway here: the code goes to this server's console instead of the phone."""
    phone = req.arg('phone', '')
    if not PHONE.match(phone):
        return fail('请输入正确的手机号', 201)
    codes[phone] = '%06d' % random.randint(0, 999999)
    sys.stderr.write('SMS to %s: %s\n' % (phone, codes[phone]))
    return ok(msg='发送成功')


def check_code(phone, code):
    """Whether the code is the one last sent to the phone; a right code is used up."""
    if not code or codes.get(phone) != code:
        return False
    del codes[phone]
    return True


@route('POST', 'mobile/me/saveUser')
def save_user(req):
    body = req.body
    phone, open_id = str(body.get('phone') or '').strip(), body.get('openId') or ''
    if not PHONE.match(phone):
        return fail('请输入正确的手机号', 201)
    if not body.get('passWord'):
        return fail('请输入密码', 201)
    if one('users', phone=phone):
        return fail('该手机号已注册', 201)
    if open_id and one('users', openId=open_id):
        return fail('该微信已注册', 201)
    if not check_code(phone, str(body.get('code') or '')):
        return fail('验证码错误', 201)
    inviter = one('users', barCode=body.get('barCode')) if body.get('barCode') else None
    user = {'id': next_id('users'), 'phone': phone, 'passWord': body['passWord'], 'openId': open_id,
            'isVip': 0, 'vipTime': None, 'residualintegral': 0, 'nickName': phone, 'path': DEFAULT_AVATAR,
            'sex': 0, 'age': 0, 'school': '', 'email': '', 'gradeId': 0, 'childKnowledgecategoryId': 0,
            'areaId': 0, 'childAreaId': 0, 'inviterId': inviter['id'] if inviter else 0, 'ctime': now()}
    user.update({k: body[k] for k in PROFILE if body.get(k) not in (None, '')})
    user['barCode'] = 'XG%04d' % user['id']
    db['users'].append(user)
    return ok(public(user), msg='注册成功')


@route('POST', 'mobile/me/changePassWord')
def change_password(req):
    user, password = one('users', phone=req.arg('phone', '')), req.arg('password', '')
    if user is None:
        return fail('该手机号未注册', 201)
    if not password:
        return fail('请输入新密码', 201)
    if not check_code(user['phone'], req.arg('code', '')):
        return fail('验证码错误', 201)
    user['passWord'] = password
    return ok(msg='重置成功')


@route('GET', 'mobile/UserApi/getUserByUserId')
def user_by_id(req):
    user = one('users', id=req.arg('id', 0, int))
    return ok(public(user)) if user else fail('用户不存在', 404)


@route('POST', 'mobile/UserApi/changusergeren')
def change_profile(req):
    user = one('users', id=int(req.body.get('id') or 0))
    if user is None:
        return fail('用户不存在', 404)
    user.update({k: req.body[k] for k in PROFILE if req.body.get(k) is not None})
    return ok(public(user), msg='修改成功')


@route('POST', 'mobile/UserApi/uploadFile')
def upload(req):
    """Stores each uploaded file; list holds the relative paths they are served back at."""
    if not req.files:
        return fail('没有上传文件', 201)
    paths = []
    for name, data in req.files:
        ext = os.path.splitext(name)[1].lower() or '.jpg'
        path = 'upload/%s%s' % (uuid.uuid4().hex[:16], ext if re.match(r'^\.\w{1,5}$', ext) else '.jpg')
        uploads[path] = data
        paths.append(path)
    return ok(list=paths)


@route('GET', 'mobile/UserApi/updateDeviceNo')
def update_device_no(req):
    user = one('users', id=req.arg('id', 0, int))
    if user is None:
        return fail('用户不存在', 404)
    user['deviceNo'] = req.arg('deviceNo', '')
    return ok()


@route('GET', 'mobile/UserApi/Vipprice')
def vip_prices(req):
    return ok(list=find('vipPrices', type=req.arg('type', 0, int)))


# ---- WeChat pay: an unpaid order and the PayReq fields for it ----

def sign(fields):
    """WeChat's MD5 signature of the PayReq fields (the key 'package' is sent as packageValue)."""
    pairs = sorted(('package' if k == 'packageValue' else k, v) for k, v in fields.items())
    text = '&'.join('%s=%s' % p for p in pairs) + '&key=' + PAY_KEY
    return hashlib.md5(text.encode('utf-8')).hexdigest().upper()


def wx_pay(kind, user_id, total, **ref):
    if one('users', id=user_id) is None:
        return fail('请先登录', 201)
    stamp = str(int(time.time()))
    order = dict(id=next_id('payOrders'), kind=kind, userId=user_id, total=total, isPay=0, time=now(), **ref)
    order['prepayid'] = 'wx%s%08d' % (stamp, order['id'])
    db['payOrders'].append(order)
    pay = {'appid': APP_ID, 'partnerid': PARTNER_ID, 'prepayid': order['prepayid'],
           'noncestr': uuid.uuid4().hex, 'timestamp': stamp, 'packageValue': 'Sign=WXPay'}
    pay['sign'] = sign(pay)
    return ok(pay, msg='下单成功')


def vip_pay(kind, price_id, user_id):
    price = one('vipPrices', id=price_id)
    if price is None:
        return fail('会员价格不存在', 404)
    return wx_pay(kind, user_id, price['price'], vipPriceId=price_id, openMonth=price['openMonth'])


@route('GET', 'mobile/wx/wxUserVipPay')
def user_vip_pay(req):
    return vip_pay('vip', req.arg('vipPriceId', 0, int), req.arg('userId', 0, int))


@route('GET', 'mobile/wx/wxOrganPay')
def organ_vip_pay(req):
    # the app (JigouDetailActivity) sends the paying user's id in organId
    return vip_pay('organVip', req.arg('vipPriceId', 0, int), req.arg('organId', 0, int))


@route('GET', 'mobile/video/wxPay')
def video_vip_pay(req):
    return vip_pay('videoVip', req.arg('id', 0, int), req.arg('userId', 0, int))


# ---- WeChat sign-in ----

@route('GET', 'mobile/wx/getUserByCode')
def user_by_code(req):
    """WeChat can't be asked here, so the auth code stands for the openId "wx_" + code."""
    code = req.arg('code', '')
    if not code:
        return fail('缺少code', 400)
    user = one('users', openId='wx_' + code)
    if user:
        return ok(public(user))
    return {'status': 201, 'msg': '请完善注册信息', 'list': None,
            'data': {'openId': 'wx_' + code, 'nickName': '微信用户', 'path': DEFAULT_AVATAR}}


# ---- follows: type 1 organisation, 2 video ----

FOLLOWED = {1: 'organizations', 2: 'videos'}


@route('GET', 'mobile/UserApi/getFollwGz')
def is_followed(req):
    return ok(list=find('follows', type=req.arg('type', 0, int), userid=req.arg('userId', 0, int),
                        otherid=req.arg('otherid', 0, int)))


@route('POST', 'mobile/UserApi/saveUserfollow')
def follow(req):
    kind, user_id, other = (int(req.body.get(k) or 0) for k in ('type', 'userid', 'otherid'))
    if one('users', id=user_id) is None:
        return fail('请先登录', 201)
    if kind not in FOLLOWED or one(FOLLOWED[kind], id=other) is None:
        return fail('关注的内容不存在', 404)
    if find('follows', type=kind, userid=user_id, otherid=other):
        return fail('已经关注过了', 201)
    row = {'id': next_id('follows'), 'type': kind, 'userid': user_id, 'otherid': other, 'time': now()}
    db['follows'].append(row)
    return ok(row, msg='关注成功')


@route('GET', 'mobile/UserApi/delFowoherid')
def unfollow(req):
    rows = find('follows', type=req.arg('type', 0, int), userid=req.arg('userId', 0, int),
                otherid=req.arg('otherid', 0, int))
    if not rows:
        return fail('还没有关注', 201)
    for row in rows:
        db['follows'].remove(row)
    return ok(msg='已取消关注')


@route('GET', 'mobile/UserApi/getUserFowoherid')
def followed(req):
    kind = req.arg('type', 0, int)
    if kind not in FOLLOWED:
        return ok(list=[])
    rows = sorted(find('follows', type=kind, userid=req.arg('userId', 0, int)), key=lambda r: -r['id'])
    return ok(list=[x for x in (one(FOLLOWED[kind], id=r['otherid']) for r in rows) if x])

"""Organisations: the filtered, sorted and paged list (area, stage, tags, name, follows, distance),
the featured list, detail with its courses and videos, view counter and comments."""
import math

from server import route, ok, fail, db, find, one, next_id, now, page


def ids(text):
    """Numbers of a comma list such as "", ",", "12,34" or "3,7,9"."""
    return [int(x) for x in (text or '').split(',') if x.strip().lstrip('-').isdigit()]


def distance(org, lat, lng):
    """Great-circle distance in km."""
    p1, p2 = math.radians(lat), math.radians(org['lat'])
    dp, dl = p2 - p1, math.radians(org['lng'] - lng)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 6371 * 2 * math.asin(math.sqrt(min(1.0, a)))


def number(text):
    try:
        return float(text)
    except (TypeError, ValueError):
        return 0.0


@route('GET', 'mobile/jiaoyu/getJiaoYuList')
def organizations(req):
    """type: 0 recommended, 1 views, 2 stars, 3 distance from lat/lng, 4 followed by userId.
    areaIds "parent,child", categoryIds "stage[,tag...]" (0 or -1 = all), organizationcategoryId
    a stage (0 or -1 = all), name a part of the name."""
    rows = list(db['organizations'])
    for key, value in zip(('areaId', 'childAreaId'), ids(req.arg('areaIds', ''))):
        if value > 0:
            rows = [o for o in rows if o[key] == value]
    category = ids(req.arg('categoryIds', ''))
    if category and category[0] > 0:
        rows = [o for o in rows if o['organizationcategoryId'] == category[0]]
    tags = [t for t in category[1:] if t > 0]
    if tags:
        rows = [o for o in rows if set(tags) & set(o.get('tagIds', []))]
    stage = req.arg('organizationcategoryId', 0, int)
    if stage > 0:
        rows = [o for o in rows if o['organizationcategoryId'] == stage]
    name = req.arg('name', '').strip()
    if name:
        rows = [o for o in rows if name in o['name']]
    kind = req.arg('type', 0, int)
    if kind == 4:
        followed = [f['otherid'] for f in find('follows', type=1, userid=req.arg('userId', 0, int))]
        rows = [o for o in rows if o['id'] in followed]
    if kind == 1:
        rows.sort(key=lambda o: -number(o['volume']))
    elif kind == 2:
        rows.sort(key=lambda o: -number(o['star']))
    elif kind == 3:
        lat, lng = req.arg('lat', 0.0, float), req.arg('lng', 0.0, float)
        rows.sort(key=lambda o: distance(o, lat, lng))
    else:
        rows.sort(key=lambda o: (-o.get('isVip', 0), -o.get('jx', 0), o['id']))
    return ok(list=page(rows, req.arg('page', 1, int), req.arg('limit', 10, int)))


@route('GET', 'mobile/jiaoyu/getJxJiaoYuList')
def featured(req):
    return ok(list=find('organizations', jx=1))


@route('GET', 'mobile/organization/getOrganizationById')
def organization(req):
    org = one('organizations', id=req.arg('organizationId', 0, int))
    if org is None:
        return fail('机构不存在', 404)
    return ok(dict(org, courseList=find('courses', organId=org['id']), videolist=find('videos', organId=org['id'])))


@route('GET', 'mobile/organization/changeOrganizationVolume')
def count_view(req):
    org = one('organizations', id=req.arg('id', 0, int))
    if org is None:
        return fail('机构不存在', 404)
    org['volume'] = str(int(number(org['volume'])) + 1)
    return ok(msg=org['volume'])


def newest(rows, req, limit=20):
    return ok(list=page(sorted(rows, key=lambda c: -c['id']), req.arg('page', 1, int), req.arg('limit', limit, int)))


def save_comment(collection, body, **about):
    """Stores a comment (CthfModel body) under the commenting user's name and avatar."""
    user = one('users', id=int(body.get('userId') or 0))
    if user is None:
        return fail('请先登录', 201)
    content = (body.get('content') or '').strip()
    if not content:
        return fail('评论内容不能为空', 201)
    comment = dict(id=next_id(collection), userId=user['id'], nickName=user['nickName'], userPath=user['path'],
                   content=content, star=str(body.get('star') or '5'), huifu=None, time=now(), **about)
    db[collection].append(comment)
    return ok(comment, msg='发表评论成功')


@route('GET', 'mobile/organization/getOrganizationComment')
def comments(req):
    return newest(find('organComments', organizationId=req.arg('organizationId', 0, int)), req)


@route('POST', 'mobile/UserApi/organizationCthf')
def comment(req):
    org = one('organizations', id=int(req.body.get('organizationId') or 0))
    if org is None:
        return fail('机构不存在', 404)
    return save_comment('organComments', req.body, organizationId=org['id'],
                        courseId=int(req.body.get('courseId') or 0))

"""Home and shared lists: splash banner, carousel, ads, app version, growth tree, education
categories (stages type 0, grades type 1, tags type 2) and areas."""
from server import route, ok, fail, db, find, one


def fields(row, *names):
    return {k: row.get(k) for k in names}


@route('GET', 'mobile/UserApi/getBanner')
def splash(req):
    return ok(list=find('banners', type=0))


@route('GET', 'mobile/UserApi/getBanneryhgg')
def ads(req):
    return ok(list=find('banners', type=1))


@route('GET', 'mobile/UserApi/getUsergdt')
def carousel(req):
    """Slides link to pages served here: a relative url is made absolute on the asking host."""
    host = req.handler.headers.get('Host', '127.0.0.1')
    return ok(list=[dict(s, url=s['url'] if '://' in s['url'] else 'http://%s/%s' % (host, s['url']))
                    for s in db['slides']])


@route('GET', 'mobile/UserApi/getLastVersion')
def last_version(req):
    return ok(one('versions', type=req.arg('type', 2, int)))


@route('GET', 'mobile/grow/getGrowAll')
def grow_all(req):
    return ok(list=db['grows'])


@route('GET', 'mobile/grow/getGrowByUser')
def grow_by_user(req):
    """The growth level of a grade; none (data null) for a guest or a grade without one."""
    return ok(one('levelTrees', gradeId=req.arg('gradeId', 0, int)))


@route('GET', 'mobile/grow/getGrowByGradeId')
def grow_by_grade(req):
    level = one('levelTrees', gradeId=req.arg('gradeId', 0, int))
    return ok(level) if level else fail('该年级没有成长树', 404)


@route('GET', 'mobile/organization/getOrganizationCategoryfl')
def categories(req):
    parent, kind = req.arg('pId', 0, int), req.arg('type', 0, int)
    if kind == 2:                       # tags hang on a stage; a grade asks for its stage's tags
        grade = one('categories', id=parent, type=1)
        parent = grade['pId'] if grade else parent
    return ok(list=[fields(c, 'id', 'name', 'path') for c in find('categories', pId=parent, type=kind)])


@route('GET', 'mobile/jiaoyu/getGrade')
def stages(req):
    return ok(list=[fields(c, 'id', 'name', 'path') for c in find('categories', type=0)])


@route('GET', 'mobile/jiaoyu/getAreaById')
def areas(req):
    return ok(list=find('areas', pid=req.arg('pId', 0, int)))

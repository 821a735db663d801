"""Courses and videos: detail, comments and commenting, the user's courses, course pay order,
and the video list (kind, order, category, name search)."""
from server import route, ok, fail, db, find, one, page
from account import wx_pay
from organ import newest, save_comment


@route('GET', 'mobile/course/getCourseById')
def course(req):
    row = one('courses', id=req.arg('id', 0, int))
    return ok(row) if row else fail('课程不存在', 404)


@route('GET', 'mobile/UserApi/getCoursecm')
def course_comments(req):
    return newest(find('courseComments', courseId=req.arg('courseId', 0, int)), req)


@route('POST', 'mobile/UserApi/saveCourseComment')
def course_comment(req):
    row = one('courses', id=int(req.body.get('courseId') or 0))
    if row is None:
        return fail('课程不存在', 404)
    return save_comment('courseComments', req.body, courseId=row['id'], organizationId=row['organId'])


@route('GET', 'mobile/course/wxPay')
def course_pay(req):
    row, user_id = one('courses', id=req.arg('courseId', 0, int)), req.arg('userId', 0, int)
    if row is None:
        return fail('课程不存在', 404)
    if find('userCourses', userId=user_id, courseId=row['id']):
        return fail('已购买该课程', 201)
    return wx_pay('course', user_id, row['price'], courseId=row['id'])


@route('GET', 'mobile/me/getUserCouse')
def user_courses(req):
    owned = sorted(find('userCourses', userId=req.arg('userId', 0, int)), key=lambda r: -r['id'])
    rows = [c for c in (one('courses', id=r['courseId']) for r in owned) if c]
    return ok(list=page(rows, req.arg('page', 1, int), req.arg('limit', 20, int)))


@route('GET', 'mobile/video/getVideoList')
def videos(req):
    """type -1 all, 5 普通课, 4 精品课 (classType); status 0 recommended, 1 views, 2 newest;
    videoCategoryId a stage (0 = all); name a part of the name or teacher."""
    rows = list(db['videos'])
    kind, category, name = req.arg('type', -1, int), req.arg('videoCategoryId', 0, int), req.arg('name', '').strip()
    if kind > 0:
        rows = [v for v in rows if v['classType'] == kind]
    if category > 0:
        rows = [v for v in rows if v['videoCategoryId'] == category]
    if name:
        rows = [v for v in rows if name in v['name'] or name in v['teacherName']]
    order = req.arg('status', 0, int)
    if order == 1:
        rows.sort(key=lambda v: -v['volume'])
    elif order == 2:
        rows.sort(key=lambda v: v['ctime'], reverse=True)
    else:
        rows.sort(key=lambda v: (-v['recommend'], v['id']))
    return ok(list=page(rows, req.arg('page', 1, int), req.arg('limit', 30, int)))


@route('GET', 'mobile/video/getVideoById')
def video(req):
    row = one('videos', id=req.arg('videoId', 0, int))
    return ok(row) if row else fail('视频不存在', 404)


@route('GET', 'mobile/UserApi/getVideocm')
def video_comments(req):
    return newest(find('videoComments', videoId=req.arg('videoId', 0, int)), req)


@route('POST', 'mobile/video/VideoCthf')
def video_comment(req):
    row = one('videos', id=int(req.body.get('videoId') or 0))
    if row is None:
        return fail('视频不存在', 404)
    return save_comment('videoComments', req.body, videoId=row['id'])

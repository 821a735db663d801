"""Knowledge base: categories (two levels), articles (newest, recommended, by category, search),
view counter, the user's search history and hot words."""
from server import route, ok, db, find, one, next_id, now, page


def newest_first(rows):
    return sorted(rows, key=lambda a: a['ctime'], reverse=True)


@route('GET', 'mobile/article/getKnowledgecategory')
def categories(req):
    return ok(list=find('knowledgecategories', pId=req.arg('pId', 0, int)))


@route('GET', 'mobile/article/getTwoNewArticle')
def two_newest(req):
    return ok(list=newest_first(db['articles'])[:2])


@route('GET', 'mobile/article/getThreeArticle')
def three_for_user(req):
    """Articles for the user's grade first, then the most read."""
    user = one('users', id=req.arg('userId', 0, int))
    grade = user['childKnowledgecategoryId'] if user else 0
    rows = sorted(db['articles'], key=lambda a: (grade not in a.get('gradeIds', []), -a['volume']))
    return ok(list=rows[:3])


@route('POST', 'mobile/article/getArticleBySearch')
def search(req):
    """Pages start at 0 here. An optional knowledgecategoryId (the category list screen) keeps the
    articles of that category and its children; -1 or none keeps all."""
    name = req.arg('name', '').strip()
    category = req.arg('knowledgecategoryId', -1, int)
    wanted = [category] + [c['id'] for c in find('knowledgecategories', pId=category)]
    rows = [a for a in db['articles'] if (name in a['title'] or name in a['content'] or name in a['author'])
            and (category == -1 or a['categoryId'] in wanted)]
    return ok(list=page(newest_first(rows), req.arg('page', 0, int), req.arg('limit', 20, int), first=0))


@route('GET', 'mobile/article/changeArticleVolume')
def count_view(req):
    article = one('articles', id=req.arg('id', 0, int))
    if article:
        article['volume'] += 1
    return ok()


def history(uid):
    return sorted(find('searches', uid=uid), key=lambda s: -s['id'])[:10]


@route('GET', 'mobile/search/getUserSearch')
def user_searches(req):
    return ok(list=history(req.arg('userId', 0, int)))


@route('POST', 'mobile/search/save')
def save_search(req):
    """Keeps a term once per user, the latest on top; answers the updated history."""
    uid, name = int(req.body.get('uid') or 0), (req.body.get('name') or '').strip()
    if uid > 0 and name:
        for old in find('searches', uid=uid, name=name):
            db['searches'].remove(old)
        db['searches'].append({'id': next_id('searches'), 'uid': uid, 'name': name, 'time': now()})
        hot = one('hotspots', name=name)
        if hot:
            hot['count'] += 1
    return ok(list=history(uid))


@route('GET', 'mobile/UserApi/getHotspot')
def hot_words(req):
    return ok(list=sorted(db['hotspots'], key=lambda h: -h['count']))

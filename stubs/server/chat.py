"""Chat between an app user and an organisation or a service user (kefu): conversation list with
unread counts, paged history, mark-read, and the WebSocket handler.

WebSocket parties register with {"mtype":"reg","userType":..,"id":..}: "2" app user (the app),
"1" organisation (id = organ id), "3" service user (id = kefu user id); a reg gets no answer.
{"mtype":"send","userType":..,"userId":..,"organId":..,"kfUserId":..,"content":..} is stored,
delivered to the other party if connected and echoed to the sender, as a Kefu object.
msgType: 2 user -> organisation, 5 user -> service, 1 organisation -> user, 6 service -> user."""
import json

from server import route, ok, db, find, one, next_id, now, page, sockets, socket_handlers

INCOMING = ('1', '6')           # to the user: these are the ones counted unread


def kefu(m):
    """A stored message as the app's Kefu: with the names and avatars of both parties."""
    user = one('users', id=m['userId']) or {}
    organ = one('organizations', id=m['organId']) or {}
    service = one('kefuUsers', id=m['kfUserId']) or {}
    return dict(m, userName=user.get('nickName', ''), userPath=user.get('path', ''),
                organName=organ.get('name', ''), organPath=organ.get('path', ''), kfUserName=service.get('name', ''))


def conversation(user_id, kf_user_id, organ_id):
    return sorted(find('messages', userId=user_id, kfUserId=kf_user_id, organId=organ_id), key=lambda m: m['id'])


@route('GET', 'mobile/msgChat/getKfChatByUserId')
def conversations(req):
    """One row per conversation of the user, latest first: type 1 organisation chats, otherwise
    service chats; content/kcontent = the last message, num = unread incoming messages."""
    user_id, organ_chats = req.arg('userId', 0, int), req.arg('type', 0, int) == 1
    last = {}
    for m in sorted(find('messages', userId=user_id), key=lambda m: m['id']):
        if (m['organId'] > 0) == organ_chats:
            last[(m['kfUserId'], m['organId'])] = m
    rows = []
    for m in sorted(last.values(), key=lambda m: -m['id']):
        unread = [x for x in conversation(user_id, m['kfUserId'], m['organId']) if x['msgType'] in INCOMING and not x['read']]
        rows.append(dict(kefu(m), kcontent=m['content'], num=len(unread)))
    return ok(list=page(rows, req.arg('page', 1, int), req.arg('limit', 10, int)))


@route('GET', 'mobile/msgChat/getKfChatByUserIdAndKfUserIdAndOrganId')
def history(req):
    """Page 1 = the newest messages; each page is in time order (oldest first)."""
    rows = conversation(req.arg('userId', 0, int), req.arg('kfUserId', 0, int), req.arg('organId', 0, int))
    chunk = page(rows[::-1], req.arg('page', 1, int), req.arg('limit', 10, int))
    return ok(list=[kefu(m) for m in reversed(chunk)])


@route('GET', 'mobile/msgChat/changeMsgTypeByUserIdAndKfUserIdAndOrganId')
def mark_read(req):
    """Marks read the messages of the given msgType (1 organisation, 6 service) in a conversation."""
    kind = str(req.arg('type', ''))
    rows = [m for m in conversation(req.arg('userId', 0, int), req.arg('kfUserId', 0, int), req.arg('organId', 0, int))
            if m['msgType'] == kind and not m['read']]
    for m in rows:
        m['read'] = 1
    return ok(msg=str(len(rows)))


def number(message, key):
    try:
        return int(message.get(key) or 0)
    except (TypeError, ValueError):
        return 0


def on_message(sock, message):
    if not isinstance(message, dict):
        return
    party = str(message.get('userType', ''))
    if message.get('mtype') == 'reg':
        sockets[(party, number(message, 'id'))] = sock
        return
    if message.get('mtype') != 'send' or party not in ('1', '2', '3'):
        return
    user_id, kf_user_id, organ_id = (number(message, k) for k in ('userId', 'kfUserId', 'organId'))
    content = str(message.get('content') or '').strip()
    if not content or one('users', id=user_id) is None:
        return
    if party == '2':
        msg_type, to = ('2', ('1', organ_id)) if organ_id > 0 else ('5', ('3', kf_user_id))
    else:
        msg_type, to = ('1' if party == '1' else '6'), ('2', user_id)
    m = {'id': next_id('messages'), 'userId': user_id, 'kfUserId': kf_user_id, 'organId': organ_id,
         'msgType': msg_type, 'content': content, 'time': now(), 'read': 0}
    db['messages'].append(m)
    frame = json.dumps(kefu(m), ensure_ascii=False)
    for target in {id(s): s for s in (sockets.get(to), sock) if s}.values():
        try:
            target.send(frame)
        except OSError:
            pass


socket_handlers.append(on_message)

"""Protocol documents (the agreement screen)."""
from server import route, ok, fail, one


@route('GET', 'mobile/me/getProtocolById')
def protocol_by_id(req):
    protocol = one('protocols', id=req.arg('id', 0, int))
    return ok(protocol) if protocol else fail('没有该协议')

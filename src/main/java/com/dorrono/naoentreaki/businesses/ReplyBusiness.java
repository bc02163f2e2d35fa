/*
 * Eagerly created singleton for reply operations: each call builds a token-bearing Api adapter,
 * creates ReplyService and passes the caller's callback through.
 */
package com.dorrono.naoentreaki.businesses;

import com.dorrono.naoentreaki.model.ListReply;
import com.dorrono.naoentreaki.model.Reply;
import com.dorrono.naoentreaki.services.ReplyService;
import com.dorrono.naoentreaki.util.RestAdapterUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;

public class ReplyBusiness {

    private static final ReplyBusiness INSTANCE = new ReplyBusiness();

    private ReplyBusiness() {
    }

    public static ReplyBusiness getInstance() {
        return INSTANCE;
    }

    /**
     * Lists replies for the given id after running the map through addAndroidObligatoryFilters.
     */
    public void list(String token, String id, Map<String, String> map, Callback<ListReply> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token).create(ReplyService.class)
                .listReplies(id, RestAdapterUtil.addAndroidObligatoryFilters(map), callback);
    }

    public void reply(String token, Reply reply, Callback<Reply> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token).create(ReplyService.class)
                .reply(reply, callback);
    }

    /**
     * Deletion needs both ids, packed under "replyId" and "postId": reply "7" on post "42" sends
     * {replyId=7, postId=42}.
     */
    public void delete(String token, String replyId, String postId, Callback<String> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("replyId", replyId);
        map.put("postId", postId);

        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token).create(ReplyService.class)
                .delete(map, callback);
    }
}

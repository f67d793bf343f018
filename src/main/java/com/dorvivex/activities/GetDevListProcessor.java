/*
 * Handles the cloud reply to the device-list request and rebuilds RouterListActivity's mRouterData
 * in place, then refreshes its adapter and LoadingView. Owned devices become TYPE_CLOUD entries
 * that carry their shared-to users, and externally available devices become TYPE_SHARED entries.
 * The application's local router is merged in next, and online routers are then sorted to the
 * front. The processor writes straight into the activity's package-visible fields, so a reply must
 * not arrive before onCreate has created mRouterData and mRouterAdapter. Failure and timeout only
 * stop the pull-to-refresh spinner and show a toast.
 */
package com.dorvivex.activities;

import com.dorvivex.models.Router;
import com.dorvivex.models.SharedUser;
import com.dorvivex.network.Processor;
import com.dorvivex.utils.common.JsonUtils;
import com.dorvivex.utils.common.UIHelper;
import com.dorvivex.utils.db.DBUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class GetDevListProcessor extends Processor {

    /**
     * The activity whose list, adapter and LoadingView every callback of this processor updates.
     */
    final RouterListActivity activity;

    GetDevListProcessor(RouterListActivity activity) { this.activity = activity; }

    @Override
    public void onSuccess(String msg) {
        // The spinner is stopped before any parsing, so the pull-to-refresh header closes whatever
        // the reply holds.
        activity.mRouterLv.stopRefresh();
        JSONObject result = JsonUtils.getResult(msg);
        JSONArray devArray = JsonUtils.getJsonArray(result, "owned_devs");
        // The list is cleared in place so that the same List object onCreate handed to
        // RouterAdapter stays in use; each reply rebuilds the whole list.
        activity.mRouterData.clear();
        // One counter numbers fallback names across owned and shared devices alike. For example,
        // two default-named owned routers and one default-named shared router get the suffixes 1,
        // 2 and 3, in reply order.
        int count = 1;
        for (int i = 0, len = devArray.length(); i < len; i++) {
            Router router = new Router();
            JSONObject obj = JsonUtils.getJsonObjectAtIndex(devArray, i);
            router.setType(Router.RouterType.TYPE_CLOUD);
            router.setDevID(JsonUtils.getString(obj, "dev_id"));
            router.setNickname(JsonUtils.getString(obj, "nick_name"));
            router.setOwner(activity.getHyApplication().getCurrentUserId());
            router.setOwnerName(activity.getHyApplication().getUsername());

            // A nickname starting with router_ is treated as a default name. A non-null nickname
            // stored in the local database for the same dev_id replaces it; otherwise a numbered
            // fallback name is used, and only that case advances the counter.
            if (router.getNickname().startsWith("router_")) {
                Router stored = DBUtils.getRouterById(router.getDevID());
                if (stored != null && stored.getNickname() != null) {
                    router.setNickname(stored.getNickname());
                } else {
                    router.setNickname("小白路由 " + count);
                    count++;
                }
            }

            // Each shared_to entry becomes a SharedUser with its id and nickname; an empty array
            // leaves the router with an empty list rather than none.
            JSONArray users = JsonUtils.getJsonArray(obj, "shared_to");
            List<SharedUser> sharedUsers = new ArrayList<SharedUser>();
            for (int j = 0; j < users.length(); j++) {
                SharedUser user = new SharedUser();
                JSONObject userObj = JsonUtils.getJsonObjectAtIndex(users, j);
                user.setUserId(JsonUtils.getString(userObj, "user_id"));
                user.setNickname(JsonUtils.getString(userObj, "nick_name"));
                sharedUsers.add(user);
            }
            router.setSharedUsers(sharedUsers);
            // Only an online_status of exactly 1 counts as online; any other value marks the
            // router offline.
            router.setOnline(JsonUtils.getInt(obj, "online_status") == 1);
            activity.mRouterData.add(router);
        }

        // Shared devices reuse devArray and the same name counter. Unlike owned devices they get
        // no owner name and no shared-user list, but their owner is still set to the current user
        // id.
        devArray = JsonUtils.getJsonArray(result, "external_available_devs");
        for (int i = 0, len = devArray.length(); i < len; i++) {
            Router router = new Router();
            JSONObject obj = JsonUtils.getJsonObjectAtIndex(devArray, i);
            router.setType(Router.RouterType.TYPE_SHARED);
            router.setDevID(JsonUtils.getString(obj, "dev_id"));
            router.setNickname(JsonUtils.getString(obj, "nick_name"));
            router.setOwner(activity.getHyApplication().getCurrentUserId());

            if (router.getNickname().startsWith("router_")) {
                Router stored = DBUtils.getRouterById(router.getDevID());
                if (stored != null && stored.getNickname() != null) {
                    router.setNickname(stored.getNickname());
                } else {
                    router.setNickname("小白路由 " + count);
                    count++;
                }
            }

            router.setOnline(JsonUtils.getInt(obj, "online_status") == 1);
            activity.mRouterData.add(router);
        }

        // If the local router matches a cloud entry, that entry is replaced by the local object
        // marked TYPE_COMBINATION. With no match, the local router is still appended with its own
        // type. A later match replaces an earlier one, so only the last matching entry is removed.
        Router localRouter = activity.getHyApplication().localRouter();

        if (localRouter != null) {
            Router match = null;
            for (Router r : activity.mRouterData) {
                // Matching relies on Router.equals, so what counts as the same router is decided
                // there.
                if (r.equals(localRouter)) match = r;
            }
            if (match != null) {
                activity.mRouterData.remove(match);
                localRouter.setType(Router.RouterType.TYPE_COMBINATION);
                localRouter.setOwner(activity.getHyApplication().getCurrentUserId());
                localRouter.setOwnerName(activity.getHyApplication().getUsername());
                // The merged entry keeps the nickname already resolved above for the cloud entry,
                // not the local router's own name.
                localRouter.setNickname(match.getNickname());
            }
            activity.mRouterData.add(localRouter);
        }

        // An empty result shows the no-bound-router message in place of the list.
        if (activity.mRouterData.size() == 0) {
            activity.mRouterAdapter.notifyDataSetChanged();
            activity.mRouterLv.setEmptyText("您的账号尚未绑定任何路由器");
        } else {
            // online routers first
            Collections.sort(activity.mRouterData, new Comparator<Router>() {

                @Override
                public int compare(Router lhs, Router rhs) {
                    // Returning 0 for equal status lets the stable Collections.sort keep reply
                    // order inside each group; for example, offline A, online B, online C becomes
                    // B, C, A.
                    if (lhs.isOnline() == rhs.isOnline()) return 0;
                    return lhs.isOnline() ? -1 : 1;
                }
            });
            activity.mRouterAdapter.notifyDataSetChanged();
            activity.mRouterLv.listView();
        }
    }

    @Override
    public void onFailure(String msg) {
        activity.mRouterLv.stopRefresh();
        UIHelper.showToast("请求失败");
    }

    @Override
    public void onTimeout() {
        activity.mRouterLv.stopRefresh();
        UIHelper.showToast("响应超时");
    }
}

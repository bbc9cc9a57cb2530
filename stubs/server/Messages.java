/*
 * Part of the backend replacement (see WtktServer): the system messages. The platform writes one
 * to a user when he registers and when his money or loans change; the app pages through them,
 * newest first, and marks them read.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

class Messages {

    static final int PAGE_SIZE = 10;

    private final Api api;

    Messages(Api api) {
        this.api = api;
    }

    static void send(State.User user, String title, String content) {
        State.Message message = new State.Message();
        message.id = user.messages.size() + 1;
        message.title = title;
        message.content = "<p>" + content + "</p>";
        message.time = System.currentTimeMillis();
        user.messages.add(message);
    }

    JsonObject page(JsonObject q) {
        List<State.Message> messages = api.user(q).messages;
        int from = (int) Math.max(0, (Api.num(q, "curr_page") - 1) * PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (int i = messages.size() - 1 - from; i >= 0 && list.size() < PAGE_SIZE; i--) {
            State.Message message = messages.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", message.id);
            item.addProperty("title", message.title);
            item.addProperty("content", message.content);
            item.add("time", Api.time(message.time));
            item.addProperty("readStatus", message.read ? "已读" : "未读");
            list.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("page", list);
        JsonObject answer = new JsonObject();
        answer.add("page", page);
        return answer;
    }

    JsonObject read(JsonObject q) {
        List<String> ids = Arrays.asList(Api.str(q, "ids").split(","));
        for (State.Message message : api.user(q).messages) {
            if (ids.contains(String.valueOf(message.id))) {
                message.read = true;
            }
        }
        return new JsonObject();
    }
}

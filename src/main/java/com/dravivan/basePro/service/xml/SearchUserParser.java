/*
 * Gives search results their own entry point while reusing the batch parser unchanged, since both
 * bodies share the same "u" layout.
 */
package com.dravivan.basePro.service.xml;

import com.dravivan.basePro.service.entity.UserEntity;

import java.util.List;

/**
 * 解析搜索好友(99/5)的应答：与批量查询(BatchPushParser)同格式，每个匹配的用户一个u节点，无匹配时为&lt;r&gt;&lt;/r&gt;。
 * <pre>
 * &lt;r&gt;&lt;u&gt;&lt;i&gt;用户ID&lt;/i&gt;&lt;n&gt;&lt;![CDATA[昵称]]&gt;&lt;/n&gt;&lt;h&gt;头像标志&lt;/h&gt;&lt;m&gt;&lt;![CDATA[手机号]]&gt;&lt;/m&gt;&lt;/u&gt;...&lt;/r&gt;
 * </pre>
 */
public class SearchUserParser {

    public static void parseBatchUsers(String content, List<UserEntity> users) {
        // An empty "<r></r>" body adds nothing, so an empty list after the call means no match.
        BatchPushParser.parseBatchUsers(content, users);
    }
}

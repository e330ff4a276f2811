/*
 * Holds the JSON that every project test passes to StandIn.load, so each test starts from the same
 * users, projects, payee, policy texts, authentication and donations.
 */
package com.welleno.weicharity.project

/**
 * The data of the project tests: the owner (1) of a 重病加急 project (1), a 公益筹款 activity (2) and an
 * audited 重病加急 project with its payee (3); two other users (2, with a passed real-name check, and 3)
 * who gave to projects 1 and 3; the report notice (11) and the starter's promise (12).
 */
object ProjectData {
    /**
     * The top-level keys are the server tables the tests read back through StandIn.server.table.
     * Tables the tests write to but that are absent here, such as joins, activityInfos,
     * activityReasons and confirms, start empty, so a test can read its new row at index 0. User
     * 3's empty phone is what the refused enrolment relies on. Project 2 carries the address and
     * times the enrolment success screen shows. Project 1's auditState 0 is what the materials
     * test sees raised to 1. The one activityReceives row puts a new payee at index 1.
     */
    val json = """{
      "users": [
        {"id": 1, "phone": "13900000001", "password": "123456", "token": "t1", "type": 0, "name": "张三", "picUrl": "", "userLevelName": "爱心新人"},
        {"id": 2, "phone": "13900000002", "password": "123456", "token": "t2", "type": 0, "name": "李四", "picUrl": "", "isAuthen": "1", "userLevelName": "爱心大使"},
        {"id": 3, "phone": "", "password": "123456", "token": "t3", "type": 0, "name": "王五", "picUrl": "", "userLevelName": "爱心新人"}
      ],
      "projects": [
        {"id": 1, "userId": 1, "type": 0, "activityType": 0, "name": "救救小明", "content": "小明患病急需治疗", "price": "10000",
         "raisePrice": "300", "state": 2, "auditState": 0, "priceState": 0, "surplusDay": "20", "pics": ["p1.jpg"], "shareCount": 1,
         "createTimeStr": "2030-04-01 10:00"},
        {"id": 2, "userId": 1, "type": 1, "activityType": 1, "name": "公园清洁", "content": "一起清扫公园", "price": "0", "raisePrice": "0",
         "state": 2, "isTime": 0, "isJoin": 1, "address": "公园东门", "beginTimeStr": "2030-05-01 09:00", "endTimeStr": "2030-05-01 12:00",
         "stopTimeStr": "2030-04-30 18:00", "pics": [], "shareCount": 1, "createTimeStr": "2030-04-02 10:00"},
        {"id": 3, "userId": 1, "type": 0, "activityType": 0, "name": "帮帮小红", "content": "小红需要手术", "price": "5000",
         "raisePrice": "500", "state": 2, "auditState": 3, "priceState": 0, "surplusDay": "5", "pics": [], "shareCount": 1,
         "createTimeStr": "2030-03-01 10:00"}
      ],
      "activityReceives": [
        {"id": 1, "activityId": 3, "type": 0, "name": "张三", "cardNumber": "110101198001011234", "phone": "13900000001",
         "bankName": "招商银行", "bankNumber": "6225880000000000", "branch": "北京分行", "pics": [], "picUrl": []}
      ],
      "contents": [
        {"referId": 11, "content": "<p>请如实举报，恶意举报将被追究责任。</p>"},
        {"referId": 12, "content": "<p>本人承诺所提交的信息真实有效。</p>"}
      ],
      "authentications": [{"id": 1, "userId": 2, "title": "实名认证", "state": 2}],
      "donations": [
        {"id": 3, "activityId": 3, "userId": 2, "type": 0, "price": "500", "evaluateContent": "", "isAnon": 0, "createTimeStr": "2030-03-02 10:00"},
        {"id": 1, "activityId": 1, "userId": 2, "type": 0, "price": "100", "evaluateContent": "加油", "isAnon": 0, "createTimeStr": "2030-04-03 10:00"},
        {"id": 2, "activityId": 1, "userId": 3, "type": 0, "price": "200", "evaluateContent": "", "isAnon": 0, "createTimeStr": "2030-04-04 10:00"}
      ]
    }"""
}

package com.welleno.weicharity.project

/**
 * The data of the project tests: the owner (1) of a 重病加急 project (1) and a 公益筹款 activity (2),
 * two other users (2, with a passed real-name check, and 3), donations to project 1, the report notice (11) and the starter's promise (12).
 */
object ProjectData {
    val json = """{
      "users": [
        {"id": 1, "phone": "13900000001", "password": "123456", "token": "t1", "type": 0, "name": "张三", "picUrl": "", "userLevelName": "爱心新人"},
        {"id": 2, "phone": "13900000002", "password": "123456", "token": "t2", "type": 0, "name": "李四", "picUrl": "", "isAuthen": "1", "userLevelName": "爱心大使"},
        {"id": 3, "phone": "", "password": "123456", "token": "t3", "type": 0, "name": "王五", "picUrl": "", "userLevelName": "爱心新人"}
      ],
      "projects": [
        {"id": 1, "userId": 1, "type": 0, "activityType": 0, "name": "救救小明", "content": "小明患病急需治疗", "price": "10000",
         "raisePrice": "300", "state": 2, "auditState": 0, "priceState": 0, "surplusDay": "20", "pics": [], "createTimeStr": "2030-04-01 10:00"},
        {"id": 2, "userId": 1, "type": 1, "activityType": 1, "name": "公园清洁", "content": "一起清扫公园", "price": "0", "raisePrice": "0",
         "state": 2, "isTime": 0, "isJoin": 1, "address": "公园东门", "beginTimeStr": "2030-05-01 09:00", "endTimeStr": "2030-05-01 12:00",
         "stopTimeStr": "2030-04-30 18:00", "pics": [], "createTimeStr": "2030-04-02 10:00"}
      ],
      "contents": [
        {"referId": 11, "content": "<p>请如实举报，恶意举报将被追究责任。</p>"},
        {"referId": 12, "content": "<p>本人承诺所提交的信息真实有效。</p>"}
      ],
      "authentications": [{"id": 1, "userId": 2, "title": "实名认证", "state": 2}],
      "donations": [
        {"id": 1, "activityId": 1, "userId": 2, "type": 0, "price": "100", "evaluateContent": "加油", "isAnon": 0, "createTimeStr": "2030-04-03 10:00"},
        {"id": 2, "activityId": 1, "userId": 3, "type": 0, "price": "200", "evaluateContent": "", "isAnon": 0, "createTimeStr": "2030-04-04 10:00"}
      ]
    }"""
}

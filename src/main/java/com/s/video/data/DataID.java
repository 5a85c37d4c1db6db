/*
 * Enumerates the dictionary item kinds that can be requested, each with a fixed integer id.
 * Declaration order does not follow the ids (AGE, id 2, comes first), so use getId rather than
 * ordinal.
 */
package com.s.video.data;

/**
 * Description 数据接口类型
 * 类型来源：
 * 1.SDItemDictionaryTypeGENDER:性别,
 * 2.SDItemDictionaryTypeAGE:年龄范围,
 * 3.SDItemDictionaryTypeLANGUAGE:语言范围,
 * 7.SDItemDictionaryTypeINTERESTS:兴趣爱好,(可发布房间选择)
 * 8.SDItemDictionaryTypePARTYTAGS:房间标签(可发布房间选择)
 **/
public enum DataID {
    SDItemDictionaryTypeAGE(2),
    SDItemDictionaryTypeGENDER(1),
    SDItemDictionaryTypeLANGUAGE(3),
    SDItemDictionaryTypeINTERESTS(7),
    SDItemDictionaryTypePARTYTAGS(8);

    private int id;

    DataID(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

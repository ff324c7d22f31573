/*
 * A HashMap that also keeps a value setter, a code and an attribute in final fields, and puts the
 * code and attribute into itself under two fixed keys when built.
 */
package com.apptimize;

import java.util.HashMap;

class CodeAttributeMap extends HashMap<String, Object>
{
  final String code;
  final String attr;

  final ValueSetter valueSetter;

  CodeAttributeMap(ValueSetter valueSetter, String code, String attr)
  {
    this.valueSetter = valueSetter;
    this.code = code;
    this.attr = attr;
    // Later put or remove calls can change these entries, but the final fields keep the values
    // given here.
    put(strings[1], code);
    put(strings[0], attr);
  }

  private static final String[] strings = new String[]{ "\u1005\u1150\u0388\u00be\u3be5\u35b3\u39b4\u39b4\u3db7\u3ab4\u44b5\u2cb9\u37ab\u3d95\u28be\u20a9\u3c98\u1115\u02ad\u8d90\u8485\u6492\u958d\u8246\u0087\u312c\u58f3\u632c\u4296\u4d9b\u6ac3", "\u429d\u4289\uad7f\ua577\ucb77\u33af\u93ef\u9ea0\u9197\u8c9f\u7fa5\u9697\u7093\u6193\u67c8\u8447\u6cc0" };
}

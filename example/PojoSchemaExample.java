// The README's Java example: parses a pojo schema with fastjson and prints its table schema.
import cn.zalrabex.codegen.model.POSchema;
import cn.zalrabex.codegen.model.PojoSchema;
import cn.zalrabex.codegen.model.TransUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class PojoSchemaExample {
  public static void main(String[] args) {
    // The single-quoted JSON is accepted by fastjson; lines is marked non-physical, so like items
    // in ModelViewTest it is kept out of the columns.
    PojoSchema pojo = JSON.parseObject("{codeName:'Order', title:'Orders', keyMap:{id:'id'}, required:['no'],"
        + " definitions:{DER_ORDER_CUSTOMER:{options:{refTableName:'T_CUSTOMER'}}},"
        + " properties:{id:{type:'string', options:{dataLength:32}}, no:{type:'integer'},"
        + " createdAt:{type:'string', format:'date-time'}, lines:{type:'array', options:{physicalField:false}},"
        + " customerId:{type:'string', options:{fieldType:'PICKUP', relationName:'DER_ORDER_CUSTOMER', refFieldName:'ID'}}}}",
        PojoSchema.class);
    // The table name becomes order, the lower-cased code name, and customerId's foreign key refers
    // to T_CUSTOMER.
    POSchema table = TransUtils.PojoSchema2DocumentPO(pojo);
    // PrettyFormat prints the table schema as indented JSON.
    System.out.println(JSON.toJSONString(table, SerializerFeature.PrettyFormat));
  }
}

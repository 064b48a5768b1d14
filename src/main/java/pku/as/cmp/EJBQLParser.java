/*
 * Translates every EJB QL find and select query of one CMP entity bean into SQL text and stores it
 * in that query's metadata record. ejbql2sql tokenizes each query with Scan and calls program().
 * program() cuts the tokens into SELECT, FROM, WHERE and ORDER slices and walks each slice with
 * its own cursor through recursive-descent methods that write into per-clause StringBuffers. FROM
 * is parsed first because it registers the identification variables the other clauses look up, and
 * handleChain turns relationship paths into generated aliases and join conditions. Each
 * EJBQLException is caught inside this class and printed, so translation carries on after a failed
 * check.
 */
package pku.as.cmp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import pku.as.metadata.DeploymentException;

/**
 *  EJB QL语句的语法翻译
 *  
 * 
 */
public class EJBQLParser implements EJBQLEngine {
    
    //所属entity bean的元数据
    private CMPBeanMetaData mData;
    //符号表，分析是否符合语义
    private EJBQLSymbleTable symbleTable;
    //词法分析结果，将其分为4个部分，select，from，where和order
    //当然，有些部分可能是空的
    private MyNode[] mNode;
    /**
     * Slices of mNode that hold the SELECT, FROM, WHERE and ORDER tokens. Each slice begins with
     * its own keyword token and is zero-length when that clause is absent. program() rebuilds all
     * four for every query.
     */
    private MyNode[] sNode;
    private MyNode[] fNode;
    private MyNode[] wNode;
    private MyNode[] oNode;
    //是否为select指令
    private boolean isSelect;
    //参考到的数据
    CMPBeanMetaData.FindStru mFind;
    /**
     * mFind holds the find query being translated and mSelect the select query. program() writes
     * the parameter order into whichever one isSelect picks, and the SELECT parsers also fill
     * mSelect's result bean and result field.
     */
    CMPBeanMetaData.SelectStru mSelect;
    //每个参数出现的顺序
    Collection inputParaSeq;
    //关于select,from,where,order和nulljugebuffer的SQL语句翻译内容
    private StringBuffer sStringBuffer;
    /**
     * program() recreates these for each query. The keyword prefixes such as " SELECT " and "
     * WHERE " are inserted only at the end of program(), so the parsers append bare clause bodies.
     * Join conditions from FROM and SELECT paths are inserted at the front of wStringBuffer.
     */
    private StringBuffer fStringBuffer;
    private StringBuffer wStringBuffer;
    private StringBuffer oStringBuffer;
    //select项不为null的判断条件
    private StringBuffer nullJudgeBuffer;
    //几种类型的内部表示
    private final String STRING = "java.lang.String";
    /**
     * Java type names as they appear in a CMP field's type. wherePathExpression and
     * getWherePathType compare against them to classify a path as string, boolean, date or
     * numeric.
     */
    private final String BOOLEAN = "boolean";
    private final String JBOOLEAN = "java.lang.Boolean";
    private final String BYTE = "byte";
    private final String JBYTE = "java.lang.Byte";
    private final String JBIGDEC = "java.math.BigDecimal";
    private final String DOUBLE = "double";
    private final String JDOUBLE = "java.lang.Double";
    private final String FLOAT = "float";
    private final String JFLOAT = "java.lang.Float";
    private final String INT = "int";
    private final String JINT = "java.lang.Integer";
    private final String LONG = "long";
    private final String JLONG = "java.lang.Long";
    private final String SHORT = "short";
    private final String JSHORT = "java.lang.Short";
    private final String DATE = "java.util.Date";
    private final String TIMESTAMP = "java.sql.Timestamp";
    private final String OBJECT = "java.lang.Object";
    private final String CHARACTER = "java.lang.Character";
    private final String CHAR = "char";


    //几个部分的指针索引
    //sIndex表示select从句遍历，fIndex表示from从句的遍历等
    private int sIndex;
    /**
     * Cursor into each slice. The get methods advance it even past the end, so a single back call
     * after a null read always returns to the last real position.
     */
    private int fIndex;
    private int wIndex;
    private int oIndex;
    
    //这两个变量用于select中返回单值
    //selectSymble表示返回的单值的字段在其相应的表中的相应位置
    //selectCmp判断是否是CMP域进行select，否则为select一个主键值
    private EJBQLSymble selectSymble;
    /**
     * Read by cmpOrderPathExpression to decide whether an ORDER BY column must also be added to
     * the select list. selectSymble is the alias the SELECT clause ended on, and selectCmpString
     * holds the selected field's name as written in the query.
     */
    private boolean selectCmp;
    private String selectCmpString = null;//只有返回值为CMP字段的时候才赋值
    
    //记录此次进行EJB QL解释的程序上下文
    private String EJBQLStr;
    /**
     * Context for EJBQLException messages. It is refreshed for each query before parsing, so a
     * printed error names the bean, class, method and query text in progress.
     */
    private String methodName;
    private String beanName;
    private String className;
    
    /**
     *  有关EJBQL语法翻译的唯一一个接口
     *  此接口解释所有类型的EJB QL语句，同时将解释结果整合在FindStru或SelectStru中
     * 
     * @param cmpg
     */
    public void ejbql2sql(CMPGenerator cmpg) throws DeploymentException {
        
        // Reset on every call, so getInputParaSeq reflects only the latest bean translated.
        // program() appends one list per query: find queries first, then select queries.
        inputParaSeq = new ArrayList();
        
        //取出元数据
        mData = cmpg.myMetaData;
        className = mData.ejbClass;
        beanName = mData.ejbName;
        
        /** 
         *  对所有的find操作的EJB QL进行翻译
         *  对所有的方法的操作都是一样
         */
        Iterator i = mData.findQuery.iterator();
        // Each find query gets its own token list, symbol table and buffers. Identifiers declared
        // in one query are therefore not visible in the next.
        while(i.hasNext()){
            //取出findstru
            mFind = (CMPBeanMetaData.FindStru)i.next();
            methodName = mFind.methodName;
            
            EJBQLStr = mFind.ejb_query;
            EJBQLStr = EJBQLStr.trim();
            
            //语句过短时只打印异常
            try{
                // The check only prints the error. A short query still goes on to scanning and
                // parsing.
                if(EJBQLStr.length()<10)throw new EJBQLException("Invalid ejbql string");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            
            //进行词法分析
            Scan scan = new Scan(mFind.ejb_query);
            // Tokens come from the untrimmed ejb_query. The trimmed EJBQLStr serves only the
            // length check and the error messages.
            mNode = scan.getNodes();
            //设置生成名字的唯一前缀
            EJBQLName.set(CMPBeanMetaData.getUniquePrefix(),mNode);
            
            //是否为select指令的标志
            isSelect = false;
            //进行EJBQL语句的解析
            //程序的主体包括program,select,from,where和order
            symbleTable = new EJBQLSymbleTable();
            // EJBQLName is set just before this call, ahead of the alias names that
            // handleRelationWith2Symble draws from it during parsing. The buffers concatenated
            // afterwards already carry their keyword prefixes, because program() inserts them
            // last.
            program();
            
            //将解析后的结果放到存储findstru的SQL语句
            mFind.sql = ""+sStringBuffer+fStringBuffer+wStringBuffer+oStringBuffer;
        }

        /** 
         *  对所有的select操作的EJB QL进行翻译
         *  对所有的方法的操作都是一样
         */
        i = mData.selectQuery.iterator();
        // Same pipeline as for find queries, except that isSelect is true. program() and the
        // SELECT parsers therefore record the parameter order, result bean and result field on
        // mSelect.
        while(i.hasNext()){
            //取出selectstru
            mSelect = (CMPBeanMetaData.SelectStru)i.next();
            methodName = mSelect.methodName;
            
            EJBQLStr = mSelect.ejb_query;
            EJBQLStr = EJBQLStr.trim();
            
            //语句过短时只打印异常
            try{
                if(EJBQLStr.length()<10)throw new EJBQLException("Invalid ejbql string");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            
            //进行词法分析
            Scan scan = new Scan(mSelect.ejb_query);
            mNode = scan.getNodes();
            //设置生成名字的唯一前缀
            EJBQLName.set(CMPBeanMetaData.getUniquePrefix(),mNode);
            
            //是否为select指令的标志
            symbleTable = new EJBQLSymbleTable();
            isSelect = true;
            //进行EJBQL语句的解析
            //程序的主体包括program,select,from,where和order
            program();
            
            //将解析后的结果放到存储selectstru的SQL语句
            mSelect.sql = ""+sStringBuffer+fStringBuffer+wStringBuffer+oStringBuffer;
        }

    }
    
    /**
     * Runs one query through every stage: it records the input parameter order, finds the clause
     * keywords, slices mNode, then parses FROM, SELECT, ORDER and WHERE and prefixes the keywords.
     * The order matters. FROM fills the symbol table the others need, the null guards are taken
     * from the select list before ORDER can widen it, and WHERE is parsed last so its condition
     * follows the join conditions already in wStringBuffer.
     */
    private void program(){
        //完成词法分析后，首先将几个部分分开
        //select,from,where和order
        //再将这几个部分分别处理
        
        //首先解析输入参数的顺序
        Collection newParaInput = new ArrayList();
        // Each input parameter token (type 49) contributes its number, the text after its first
        // character. For "o.a = ?2 AND o.b = ?1" the list is [2, 1]; there is one entry per
        // occurrence, so a parameter used twice appears twice.
        for(int j=0;j<mNode.length;j++){
            if(mNode[j].type==49){
                //记录输入参数的编号
                newParaInput.add(new Integer(mNode[j].content.substring(1)));
            }
        }
        // The same list object is stored on the query record and appended to inputParaSeq.
        if(isSelect)mSelect.paramOrder = (ArrayList)newParaInput;
        else mFind.paramOrder = (ArrayList)newParaInput;
        inputParaSeq.add(newParaInput);
        
        
        //确定各个部分在词语表中的分界点，并对是否准确进行判断
        int i = 0,index1,index2,index3,index4;
        //首先找SELECT的分界点
        for(i=0;i<mNode.length && mNode[i].type!=0;i++);
        // Each search stops at the first token of one keyword type (0 SELECT, 1 FROM, 2 WHERE, 27
        // ORDER) and yields mNode.length when that keyword is missing. For "SELECT OBJECT ( o )
        // FROM Order o" the four indexes are 0, 5, 8 and 8.
        index1 = i;
        //找FROM的分界点
        for(i=0;i<mNode.length && mNode[i].type!=1;i++);
        index2 = i;
        //找WHERE的分界点
        for(i=0;i<mNode.length && mNode[i].type!=2;i++);
        index3 = i;
        //找ORDER的分界点
        for(i=0;i<mNode.length && mNode[i].type!=27;i++);
        index4 = i;
        //判断这几个分界点的顺序是否合理
        try{
            // These order checks only print. A misplaced keyword still leads to slicing with the
            // indexes that were found.
            if(index1>0)throw new EJBQLException("SELECT must be the first word");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        try{
            if(index1>=index2)throw new EJBQLException("SELECT must appear before FROM");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        try{
            if(index2>=index3)throw new EJBQLException("FROM must appear before WHERE");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        try{
            if((index3<mNode.length) && (index4<mNode.length) && (index3>=index4))throw new EJBQLException(""+index3+" "+index4+" "+"WHERE must appear before ORDER"+mNode[index4]);
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        
        //没有WHERE时，将WHERE的分界点调整到ORDER的分界点
        if(index3==mNode.length){
            index3 = index4;
        }
        
        //建立各个部分的语法树根
        //因为存在没有where，order字段的情况
        //所以有必要在此刻处理一下这种情况，建立空的指令部分
        sNode = new MyNode[index2-index1];
        fNode = new MyNode[index3-index2];
        if(index3<mNode.length){
            wNode = new MyNode[index4-index3];
        }else{
            wNode = new MyNode[0];
        }
        if(index4<mNode.length){
            oNode = new MyNode[mNode.length-index4];
        }else{
            oNode = new MyNode[0];
        }
        
        //将各个部分加入树中
        for(i=index1;i<index2;i++){
            sNode[i] = mNode[i];
        }
        for(i=index2;i<index3;i++){
            fNode[i-index2] = mNode[i];
        }
        for(i=index3;i<index4;i++){
            wNode[i-index3] = mNode[i];
        }
        for(i=index4;i<mNode.length;i++){
            oNode[i-index4] = mNode[i];
        }
        
        //初始化SQL句子
        sStringBuffer = new StringBuffer("");
        fStringBuffer = new StringBuffer("");
        wStringBuffer = new StringBuffer("");
        oStringBuffer = new StringBuffer("");
        nullJudgeBuffer = new StringBuffer("");
        //from句以后要优先处理
        //因为有符号表项的增加，而解析select和where要根据符号表和编译结果进行解析
        from();
        // select() resolves its identifier through the symbol table that from() just filled. It
        // may also register join aliases and prepend join conditions to wStringBuffer.
        select();
        
        //将当前select 的内容放到nullJudgeBuffer中去，标注其是不是null的验证而已
        getWhereNullJudgePre();
        //将nulljudgebuffer的内容前加到wherebuffer前
        if(wStringBuffer.length()>0){
            // Here wStringBuffer holds only join conditions from FROM and SELECT paths. After
            // wrapping and prefixing, it reads like "o.ID IS NOT NULL AND (joins)". The guard text
            // is never empty, so every generated SQL gets a WHERE clause.
            wStringBuffer.insert(0, "AND (");
            wStringBuffer.append(")");
        }
        wStringBuffer.insert(0, nullJudgeBuffer);
        
        //为了可以向order中进行变量说明，先进行order，后进行where
        if(oNode.length>0)order();
        // order() may append columns to the select list, which is why it runs after the null
        // guards were taken. where() then appends its condition after the guards and joins,
        // separated by " AND ".
        if(wNode.length>0)where();
        
        //将select,from,where各部分的信息合并
        sStringBuffer.insert(0, " SELECT ");
        // The FROM text is taken from the symbol table only now, after every clause has registered
        // its aliases there. Tables joined in for SELECT, WHERE or ORDER paths therefore appear in
        // it.
        fStringBuffer.append(symbleTable.getFromClause());
        if(wStringBuffer.length()>0)wStringBuffer.insert(0, " WHERE ");
        if(oStringBuffer.length()>0)oStringBuffer.insert(0, " ORDER BY ");
    }

    /**
     * Parses "SELECT [DISTINCT] OBJECT ( id )" or "SELECT [DISTINCT] path". The OBJECT form writes
     * the identifier's key columns, comma separated, and sets selectSymble with selectCmp false.
     * Any other form goes to singleSelectPathExpression. The result goes into sStringBuffer
     * without the SELECT keyword.
     */
    private void select(){
        sIndex=0;
        //匹配select关键字，也同时和词法结果验证正确性
        MyNode node = getSelectMyNode();
        try{
            if(node==null || node.type!=0)throw new EJBQLException("keyword SELECT expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        //判断distinct关键字是否出现，若出现，可以直接相应翻译，下同
        node = getSelectMyNode();
        // DISTINCT is token type 3. The token after it is read so that the OBJECT test below sees
        // the next word.
        if(node!=null && node.type==3){
            sStringBuffer.append(" DISTINCT ");
            node = getSelectMyNode();
        }
        //判断是OBJECT(标识符)还是单值select
        if(node!=null && node.type==4){
            node = getSelectMyNode();
            //注意：只有返回值为CMP字段的时候才将selectCmp置为true
            //否则为select一个对象
            selectCmp = false;
            //OBJECT关键字之后的语法正确性判断
            try{
                if(node==null || node.type!=31)throw new EJBQLException(" ( expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            node = getSelectMyNode();
            try{
                if(node==null || node.type!=45)throw new EJBQLException("identifier needed here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            EJBQLSymble symble = symbleTable.findSymbleBySymbleName(node.content);
            //将标识符存放到查找select单值的特设变量中去
            selectSymble = symble;
            try{
                if(symble==null)throw new EJBQLException("identifier not defined yet");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            //如果当前是select系列方法，要实现在其所属EntityBean中设置一些变量以方便后续动作
            if(isSelect){
                // For select methods the result bean is the EJB behind the identifier's abstract
                // schema.
                mSelect.resultBeanName = symble.fatherMetaData.getEjbName();
            }
            //将当前标识符所在CMP主键处理如下
            Collection key = symble.fatherMetaData.getKeyFields();
            // With key fields ID and TYPE on identifier o, this loop writes "o.ID,o.TYPE," and the
            // next step deletes the trailing comma.
            Iterator i = key.iterator();
            while(i.hasNext()){
                CMPBeanMetaData.KeyStru temp = (CMPBeanMetaData.KeyStru)i.next();
                sStringBuffer.append(""+symble.symbleName+"."+temp.dbname+",");
            }
            sStringBuffer.deleteCharAt(sStringBuffer.length()-1);
            
            node = getSelectMyNode();
            try{
                if(node==null || node.type!=32)throw new EJBQLException(") expected heer");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
        }else{
            //单值select，不是OBJECT形式的
            backSelectMyNode();
            //单值select之所以加入到这个类中来，是因为单值的select其实比多值的select要复杂
            //因为它还需要进行关联识别，未定义标识符识别等等
            //所以还是将其划分到同一个大类中比较好
            singleSelectPathExpression();
        }
    }

    /**
     * Translates a single-valued select path such as o.customer or o.customer.name. It follows
     * single-valued CMR steps from the declared identifier and collects each symbol in col. If the
     * path ends on a CMR, the key columns of the bean reached are selected; otherwise the last
     * name must be a CMP field of that bean and its column is selected. handleChain turns the
     * collected steps into aliases and joins, which are registered in the main symbol table.
     */
    private void singleSelectPathExpression(){
        MyNode node = getSelectMyNode();
        StringBuffer produce = new StringBuffer("");
        StringBuffer condition = new StringBuffer("");
        EJBQLSymble sym;
        EJBQLSymble last;
        EJBQLSymbleTable newTable;
        Collection col = new ArrayList();
        
        //判定标识符关键字
        try{
            if(node.type!=45)throw new EJBQLException("id expected here but the word is "+node.content);
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        sym = symbleTable.findSymbleBySymbleName(node.content);
        try{
            if(sym==null)throw new EJBQLException(""+node.content+" is not a id been identified");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        //father为起始标识符
        //从标识符进入查看后续情况
        EJBQLSymble father = sym;
        EJBQLSymble son = null;
        
        //判定后面是否是点号
        try{
            // A bare identifier with no dot is reported here, because this form needs at least one
            // step.
            if(peekSelectMyNode()==null || peekSelectMyNode().type!=42)throw new EJBQLException("point expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        // Each iteration consumes "." and a name. If the name is a single-valued CMR of the
        // current bean, a new symbol becomes father. Otherwise the loop stops with node still on
        // that name, which is then treated as a CMP field. The loop also ends when the select
        // slice runs out.
        while(peekSelectMyNode().type==42){
            ignoreSelectMyNode();
            col.add(father);
            node = getSelectMyNode();
            try{
                if(node==null){
                    throw new EJBQLException("nngx");
                }
                if(node.type!=45)throw new EJBQLException("id expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            son = new EJBQLSymble();
            son.fatherMetaData = father.fatherMetaData.findSingleCmrByName(node.content);
            son.cmrName = node.content;
            if(son.fatherMetaData==null){
                break;
            }
            son.tableName = son.fatherMetaData.getTableName();
            father = son;
            if(peekSelectMyNode()==null)break;
        }
        //通过判定变量son和father是否是相同的指针来判断符号是CMP还是CMR
        if(son == father){
            col.add(father);
            //构建一个查询路径到某点的虚拟符号表
            last = new EJBQLSymble();
            newTable = new EJBQLSymbleTable();
            handleChain(col, last, condition, newTable);
            //加入符号表
            symbleTable.addSymbleTable(newTable);
            //如果当前是select系列方法，要实现在其所属EntityBean中设置一些变量以方便后续动作
            if(isSelect){
                mSelect.resultBeanName = last.fatherMetaData.getEjbName();
            }
            // Selects every key column of the bean reached, under its alias: with alias A and keys
            // ID and TYPE this gives "A.ID,A.TYPE". selectCmp stays false, so ORDER BY treats the
            // result as an object.
            CMPBeanMetaData.KeyStru[] keyArray = (CMPBeanMetaData.KeyStru[])last.fatherMetaData.key_field.toArray(new CMPBeanMetaData.KeyStru[0]);
            produce.append(""+last.symbleName+"."+keyArray[0].dbname);
            for(int i=1;i<keyArray.length;i++){
                produce.append(","+last.symbleName+"."+keyArray[i].dbname);
            }
            selectCmp = false;
            selectSymble = last;
        }else{
            // The last name must be a CMP field of the bean reached so far. Trace o.customer.name:
            // col is [o, customer], handleChain joins the two, and last is the customer alias, so
            // the select item is that alias plus the field's column name.
            CMPBeanMetaData.CmpStru cmp = father.fatherMetaData.findSingleCmpByName(node.content);
            selectCmpString = node.content;
            try{
                if(cmp==null)throw new EJBQLException("No expected word "+node.content+" here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            //如果当前是select系列方法，要实现在其所属EntityBean中设置一些变量以方便后续动作
            if(isSelect){
                mSelect.resultBeanName = father.fatherMetaData.getEjbName();
                mSelect.resultCmpFieldName = node.content;
            }
            //如果返回值为一个单值，则不将主键放到sql中去
            //构建一个查询路径到某点的虚拟符号表
            last = new EJBQLSymble();
            newTable = new EJBQLSymbleTable();
            handleChain(col, last, condition, newTable);
            //加入符号表
            symbleTable.addSymbleTable(newTable);
            produce.append(""+last.symbleName+"."+cmp.dbName);
            selectCmp = true;
            selectSymble = last;
        }
        //将新生成的select语句和where语句放入对应的表中
        sStringBuffer.append(produce);
        if(wStringBuffer.length()>0 && condition.length()>0){
            condition.append(" AND ");
        }
        wStringBuffer.insert(0, condition);
    }

    //返回select部分符号串的当前值
    private MyNode getSelectMyNode(){
        // Past the end it still advances the cursor and returns null. A caller that reads one
        // token too many can therefore step back with backSelectMyNode and land on the last real
        // position.
        if(sIndex>=sNode.length){
            sIndex++;
            return null;
        }
        return sNode[sIndex++];
    }
    
    //查看select部分的当前值，不移动索引
    private MyNode peekSelectMyNode(){
        // Returns null past the end without moving the cursor.
        if(sIndex>=sNode.length){
            return null;
        }
        return sNode[sIndex];
    }
    
    //跳过当前值
    private void ignoreSelectMyNode(){
        sIndex++;
    }
    
    //后退当前值一个位置
    private void backSelectMyNode(){
        // Undoes one read when the token read turned out not to belong to the current construct.
        sIndex--;
    }

    /**
     * Parses "FROM decl {, decl}". It only registers identification variables in the symbol table;
     * IN declarations also prepend join conditions to wStringBuffer. The FROM clause text itself
     * is produced later from the symbol table. Any token left over after the list is reported.
     */
    private void from(){
        //此处基本不用译码
        //仅仅将标识变量登记到符号表，从而使得其他部分解析是正确的
        //开始对from句子进行分析
        fIndex = 0;
        MyNode node = getFromMyNode();
        //分析FROM关键字的正确性
        try{
            if(node==null || node.type!=1)throw new EJBQLException("key word FROM expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        //调用单变量from句子
        variableDeclare();
        //表明不只一个变量在from时候进行定义
        node = getFromMyNode();
        // Comma is token type 43. The loop reads one token past the last declaration, so the step
        // back after it returns the cursor there before the leftover check.
        while(node!=null && node.type==43){
            variableDeclare();
            node = getFromMyNode();
        }
        backFromMyNode();
        //如果这个时候fNode中还有一部分的值
        //那就不符合语法，不应该再有值了
        try{
            if(getFromMyNode()!=null){
                String rest = "";
                for(int i=0;i<oNode.length;i++){
                    rest += oNode[i].content;
                }
                throw new EJBQLException("unexpected word "+node.content+'\n'+rest);
            }
        }catch(EJBQLException e){
            e.printStackTrace();
        }
    }

    private void variableDeclare(){
        // The token is peeked, not consumed, so collectionDeclare and rangeDeclare each begin by
        // reading it themselves. The IN token (type 13) selects the collection form.
        MyNode node = peekFromMyNode();
        //每次from申明都需要一个声名作为开头
        try{
            if(node==null)throw new EJBQLException("a declaration needed here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        //判断是集合定义还是范围变量
        if(node.type==13){
            collectionDeclare();
        }else{
            //范围变量定义要求抽象模式名后继跟一个标识变量
            rangeDeclare();
        }
    }

    /**
     * Handles "SchemaName [AS] id". The schema name must resolve through CMPGenerator to a bean's
     * metadata. The identifier must be new in this query, must not itself be an abstract schema
     * name, and, when longer than three characters, must not start with "ejb" in any case: "ejbX"
     * is rejected, "ejb" is not. The symbol is registered with the bean's table name.
     */
    private void rangeDeclare(){
        //范围变量定义
        MyNode node = getFromMyNode();
        try{
            if(node.type!=45)throw new EJBQLException(""+node.content+"is not a legal abstract schema name");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        //根据abstract name找到该类对应元数据
        CMPGenerator generator = CMPGenerator.getCMPBeanDataByAbstractSchemaName(node.content);
        try{
            if(generator==null)throw new EJBQLException(""+node.content+" is not abstract schema name");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        CMPBeanMetaData tMetaData = generator.myMetaData;
        //获取标识变量名
        node = getFromMyNode();
        // AS is token type 14 and is optional.
        if(node.type==14){
            node = getFromMyNode();
        }
        try{
            if(node.type!=45)throw new EJBQLException(""+node.content+"is not a legal abstract schema name");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        //判断是否是标识的重定义
        try{
            if(symbleTable.findSymbleBySymbleName(node.content)!=null)throw new EJBQLException("identifier "+node.content+" is redefine");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        //标识变量不能与抽象模式名相同
        try{
            if(CMPGenerator.getCMPBeanDataByAbstractSchemaName(node.content)!=null)throw new EJBQLException(""+node.content+" is not a legal identifier");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        try{
            if(node.content.length()>3 && node.content.substring(0,3).compareToIgnoreCase("ejb")==0)throw new EJBQLException(""+node.content+" is not a legal identifier");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        EJBQLSymble temp = new EJBQLSymble(node.content,tMetaData.getTableName(),tMetaData);
        //将该虚表装入自己的符号表
        symbleTable.addSymble(temp);
    }

    /**
     * Handles "IN ( path ) [AS] id". The path starts at a declared identifier, goes through
     * single-valued CMRs and ends on a collection-valued CMR. The new symbol is the last link of
     * the chain given to handleChain, so its alias is the declared name rather than a generated
     * one, and the join conditions are prepended to wStringBuffer. Checks thrown directly in this
     * try block skip the rest of the declaration through the outer catch.
     */
    private void collectionDeclare(){
        try{
            MyNode node = getFromMyNode();
            if(node.type!=13)throw new EJBQLException("keyword IN expected,but the word appear is "+node.content);
            node = getFromMyNode();
            if(node.type!=31)throw new EJBQLException("( expected,but the word appear is "+node.content);
            
            EJBQLSymble last = new EJBQLSymble();
            StringBuffer condition = new StringBuffer("");

            node = getFromMyNode();
            Collection col = new ArrayList();
            
            //判定标识符关键字
            try{
                if(node.type!=45)throw new EJBQLException("id expected here but the word is "+node.content);
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            EJBQLSymble sym = symbleTable.findSymbleBySymbleName(node.content);
            try{
                if(sym==null)throw new EJBQLException(""+node.content+" is not a id been identified");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            //father为起始标识符
            //从标识符进入查看后续情况
            EJBQLSymble father = sym;
            EJBQLSymble son = null;
            
            //判定后面是否是点号
            try{
                if(peekFromMyNode().type!=42)throw new EJBQLException("point expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            // Same walk as in the select path parser. Intermediate CMR symbols get no name here,
            // so handleRelationWith2Symble generates aliases for them. The loop ends when a name
            // is not a single-valued CMR, leaving node on that name.
            while(peekFromMyNode().type==42){
                ignoreFromMyNode();
                col.add(father);
                
                node = getFromMyNode();
                try{
                    if(node.type!=45)throw new EJBQLException("id expected here");
                }catch(EJBQLException e){
                    e.printStackTrace();
                }
                son = new EJBQLSymble();
                son.fatherMetaData = father.fatherMetaData.findSingleCmrByName(node.content);
                son.cmrName = node.content;
                if(son.fatherMetaData==null){
                    break;
                }
                son.tableName = son.fatherMetaData.getTableName();
                father = son;
            }
            try{
                // son equals father when the path ended on a single-valued CMR, which is not
                // allowed here. The last name must be a collection-valued CMR of father.
                if(son == father)throw new EJBQLException("collection cmr field needed here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            // A fresh symbol replaces the one from the failed single-valued lookup. Its metadata
            // is the target bean of the collection CMR.
            son = new EJBQLSymble();
            son.fatherMetaData = father.fatherMetaData.findCollectionCmrByName(node.content);
            son.cmrName = node.content;
            son.tableName = son.fatherMetaData.getTableName();
            try{
                if(son==null)throw new EJBQLException("collection cmr fields needed");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            
            node = getFromMyNode();
            if(node.type!=32)throw new EJBQLException(") expected,but the word appear is "+node.content);
            node = getFromMyNode();
            //判断AS是否出现
            if(node.type==14)node = getFromMyNode();
            //判断当前标识是否是ID
            if(node.type!=45)throw new EJBQLException("id expected,but the word appear is "+node.content);
            //判断重定义
            if(symbleTable.findSymbleBySymbleName(node.content)!=null)throw new EJBQLException(""+node.content+" is redefined");
            // Naming the element symbol before handleChain keeps the declared identifier as its
            // alias in the generated SQL.
            son.symbleName = node.content;
            col.add(son);

            //构建一个查询路径到某点的虚拟符号表
            EJBQLSymbleTable newTable = new EJBQLSymbleTable();
            handleChain(col, last, condition, newTable);
            //加入符号表
            symbleTable.addSymbleTable(newTable);
            //将新生成的where语句放入对应的表中
            if(wStringBuffer.length()>0 && condition.length()>0){
                condition.append(" AND ");
            }
            wStringBuffer.insert(0, condition);
            
        }catch(EJBQLException e){
            e.printStackTrace();
        }
    }
    
    //返回from部分符号串的当前值
    private MyNode getFromMyNode(){
        // Same cursor rule as the select getter: the index moves even past the end, so one back
        // step restores it.
        if(fIndex>=fNode.length){
            fIndex++;
            return null;
        }
        return fNode[fIndex++];
    }
    
    //查看from部分的当前值，不移动索引
    private MyNode peekFromMyNode(){
        if(fIndex>=fNode.length){
            return null;
        }
        return fNode[fIndex];
    }
    
    //跳过当前值
    private void ignoreFromMyNode(){
        fIndex++;
    }
    
    //后退当前值一个位置
    private void backFromMyNode(){
        fIndex--;
    }
    
    /**
     * Parses "WHERE cond_expr" into " ( ... ) " and appends it to wStringBuffer. program() always
     * puts the null guards into that buffer first, so it is non-empty here and " AND " is added
     * before the condition.
     */
    private void where(){
        //此处判断翻译对应关系
        wIndex=0;
        MyNode node = getWhereMyNode();
        try{
            if(node.type!=2)throw new EJBQLException("Where expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        if(wStringBuffer.length()>0)wStringBuffer.append(" AND ");
        wStringBuffer.append(" ( ");
        condExpression();
        wStringBuffer.append(" ) ");
        // Any token left after the condition is reported. The getter returns null once the slice
        // is used up.
        try{
            node = getWhereMyNode();
            if(node!=null)throw new EJBQLException("Too many words here"+node.content);
        }catch(EJBQLException e){
            e.printStackTrace();
        }
    }
    
    /**
     * OR has the lowest precedence: each operand is a condTerm, and each OR token (type 10) is
     * copied as " OR ". The token read after the last term is given back so that the caller sees
     * it.
     */
    private void condExpression(){
        // <cond_expr> ::= <cond_term> | <cond_expr> OR <cond_term>
        condTerm();
        MyNode node = getWhereMyNode();
        while(node!=null && node.type==10){
            wStringBuffer.append(" OR ");
            condTerm();
            node = getWhereMyNode();
        }
        backWhereMyNode();
    }
    
    /**
     * AND (type 9) binds tighter than OR. The AND inside "BETWEEN a AND b" is consumed by
     * betweenExpression before control returns here, so this loop never sees it.
     */
    private void condTerm(){
        //<cond_term> :: = <cond_fact> | <cond_term> AND <cond_fact>
        condFactor();
        MyNode node = getWhereMyNode();
        while(node!=null && node.type==9){
            wStringBuffer.append(" AND ");
            condFactor();
            node = getWhereMyNode();
        }
        backWhereMyNode();
    }
    
    /**
     * An optional NOT (type 8) is copied and consumed. The step back then undoes the extra read,
     * so condPrimary starts on the first token after NOT, or on the same token when there was no
     * NOT.
     */
    private void condFactor(){
        //<cond_fact> ::= <cond_primary> | NOT <cond_primary>
        MyNode node = getWhereMyNode();
        if(node!=null && node.type==8){
            wStringBuffer.append(" NOT ");
            node = getWhereMyNode();
        }
        backWhereMyNode();
        condPrimary();
    }
    
    /**
     * A "(" opens a nested condition, copied as " ( ... ) ". Any other token is taken as the start
     * of a simple condition.
     */
    private void condPrimary(){
        //<cond_primary> ::= '(' <cond_expr> ')' | <simple_cond_expr>
        MyNode node = getWhereMyNode();
        if(node.type==31){
            wStringBuffer.append(" ( ");
            condExpression();
            node = getWhereMyNode();
            try{
                if(node.type!=32){throw new EJBQLException(" ) expected ");}
            }catch (EJBQLException e) {
                e.printStackTrace();
            }
            wStringBuffer.append(" ) ");
        }else{
            //仅仅后退一个符号，因为字符串表达式就是要以标识符开始
            backWhereMyNode();
            simpleCondExpression();
        }
    }
    
    /**
     * Picks the kind of simple condition by the keyword that appears first from the cursor onward:
     * IN, LIKE, NULL, EMPTY, MEMBER, BETWEEN or a comparison operator. The scan runs to the end of
     * the WHERE slice, so in "o.name LIKE 'A%' AND o.age > 3" LIKE wins over ">". A keyword that
     * is not found counts as wNode.length. On equal positions the earlier array entry wins because
     * the comparison is strict.
     */
    private void simpleCondExpression(){
        //根据当前最先出现的关键字判断简单条件表达式的种类
        int indIn=getWhereNodeFirstAppear(13);
        int indLike=getWhereNodeFirstAppear(12);
        int indNull=getWhereNodeFirstAppear(5);
        int indEmpty=getWhereNodeFirstAppear(16);
        int indMember=getWhereNodeFirstAppear(17);
        int indBetween=getWhereNodeFirstAppear(11);
        int indCompare=getWhereCompareFirstAppear();
        int[] arr = new int[7];
        arr[0] = indIn;
        arr[1] = indLike;
        arr[2] = indNull;
        arr[3] = indEmpty;
        arr[4] = indMember;
        arr[5] = indBetween;
        arr[6] = indCompare;
        int min=0;
        for(int i=1;i<7;i++){
            min=arr[i]<arr[min]?i:min;
        }
        try{
            // When all seven positions equal wNode.length, none of the keywords remain. The
            // message is printed, and the switch still runs with min at 0.
            if(arr[min]==wNode.length)throw new EJBQLException("no lrc simple conditional expression appear");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        switch(min){
            case 0   : inExpression();break;
            case 1   : likeExpression();break;
            case 2   : nullExpression();break;
            case 3   : emptyExpression();break;
            case 4   : memberExpression();break;
            case 5   : betweenExpression();break;
            case 6   : compareExpression();break;
            default  : break;
        }
    }
    
    private void inExpression(){
        //进行句子正确性验证
        int tp = getWherePathType();
        //只能对字符串型进行IN运算
        try{
            // Type 0 means a String, Character or char CMP field. getWherePathType looked ahead
            // without moving the cursor, so wherePathExpression below reads the same path again.
            if(tp!=0)throw new EJBQLException("string type needed here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        String next;
        //翻译wherePathExpression，第一部分in前
        //condition为可能需要的连接条件部分
        //produce为in要用到的字段名，即in前语句
        StringBuffer condition = new StringBuffer("");
        StringBuffer produce = new StringBuffer("");
        wherePathExpression(condition, produce);

        //支持NOT IN
        String change = "";
        // The path is followed by NOT or IN. The input parameter list inside the parentheses must
        // consist of string literals only, copied as written: ( 'A' , 'B' ) becomes " ( 'A' , 'B'
        // )".
        MyNode node = getWhereMyNode();
        if (node.type==8) {
            change = " NOT ";
            node = getWhereMyNode();
        }
        try{
            if(node.type!=13)throw new EJBQLException("no in keyword here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        //翻译in后的字符串列表
        node = getWhereMyNode();
        try{
            if(node.type!=31)throw new EJBQLException(" ( expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        
        node = getWhereMyNode();
        try{
            if(node.type!=48)throw new EJBQLException(" string literal expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        next=" ( "+node.content;
        node = getWhereMyNode();
        // Comma-separated literals are gathered until a token that is not a comma, which must be
        // the closing parenthesis.
        while(node.type==43){
            node = getWhereMyNode();
            try{
                if(node.type!=48)throw new EJBQLException(" string literal expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            next+=" , "+node.content;
            node = getWhereMyNode();
        }
        next+= " )";
        try{
            if(node.type!=32)throw new EJBQLException(" ) expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }

        if(condition.length()>0){
            condition.append(" AND ");
        }
        
        // Join conditions for the path come first inside the parentheses: " ( joins AND col NOT IN
        // ( ... ) ) ". With no joins it is just " ( col IN ( ... ) ) ".
        wStringBuffer.append(" ( "+condition+produce+change+" IN "+next+" ) ");
    }
    
    /**
     * Translates "path [NOT] LIKE pattern [ESCAPE 'c']" for string paths. The pattern is either a
     * string literal copied as written or an input parameter written as " ? ". The token after the
     * pattern is read to look for ESCAPE (type 20) and is given back when it is something else.
     */
    private void likeExpression(){
        //进行句子合理性验证
        int tp = getWherePathType();
        //只能对字符串型进行LIKE运算
        try{
            if(tp!=0)throw new EJBQLException("string type needed here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        //翻译wherePathExpression，第一部分like前
        //condition为可能需要的连接条件部分
        //produce为like要用到的字段名，即like前语句
        StringBuffer condition = new StringBuffer("");
        StringBuffer produce = new StringBuffer("");
        wherePathExpression(condition, produce);
        //like部分翻译
        String change = "";
        String pattern = "";
        String escape = "";
        MyNode node = getWhereMyNode();
        if (node.type == 8) {
            change = " NOT ";
            node = getWhereMyNode();
        }
        try{
            if(node.type!=12)throw new EJBQLException(" keyword LIKE expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        //判断模式串，可以是字符串或输入参数
        node = getWhereMyNode();
        try{
            if(node!=null && node.type!=48 && node.type!=49)
            throw new EJBQLException("node:"+node.content+" string literal expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        if(node.type==49) pattern=" ? ";
        else pattern = node.content;

        //判断是否有ESCAPE及ESCAPE翻译
        node = getWhereMyNode();
        if(node!=null && node.type == 20){
            node = getWhereMyNode();
            try{
                if(node.type!=48)throw new EJBQLException(" string literal expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            escape = " ESCAPE "+node.content;
            node = getWhereMyNode();
        }
        
        backWhereMyNode();
        if(condition.length()>0){
            condition.append(" AND ");
        }
        wStringBuffer.append(" ( "+condition+produce+change+" LIKE "+pattern+escape+" ) ");
    }
    
    /**
     * For string, boolean, date and numeric paths this writes "col IS [NOT] NULL". For a path
     * ending on a single-valued CMR (type 3) it tests for a related row instead. The path's joins
     * go into a private table list: IS NULL becomes "NOT EXISTS ( SELECT * <from> WHERE joins )"
     * and IS NOT NULL drops the NOT. Other path types are only reported.
     */
    private void nullExpression(){
        int tp = getWherePathType();
        if(tp==0 || tp==1 || tp==2 || tp==4)    //string,boolean,date,arithm
        {
            StringBuffer condition = new StringBuffer("");
            StringBuffer produce = new StringBuffer("");
            wherePathExpression(condition, produce);

            MyNode node = getWhereMyNode();
            try{
                if(node.type!=19)throw new EJBQLException(" keyword IS expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            //翻译判断null逻辑

            String change = "";
            node = getWhereMyNode();
            if(node.type==8){
                change = " NOT ";
                node = getWhereMyNode();
            }
            try{
                if(node.type!=5)throw new EJBQLException(" keyword NULL expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            if(condition.length()>0){
                condition.append(" AND ");
            }
            wStringBuffer.append(" ( "+condition+produce+" IS " +change+ " NULL "+" ) ");
        }else if(tp==3)    //entity_bean
        {           
            // change starts as NOT, so plain IS NULL yields NOT EXISTS. An explicit NOT clears it,
            // so IS NOT NULL yields EXISTS.
            String change = " NOT ";
            StringBuffer condition = new StringBuffer("");
            EJBQLSymbleTable newTable = new EJBQLSymbleTable();
            EJBQLSymble sym = new EJBQLSymble();
            // This overload does not register newTable in the main symbol table, so the joined
            // tables stay inside the subquery. The subquery's condition still refers to the outer
            // alias of the path's first identifier.
            wherePathExpression(condition, sym, newTable);
            
            MyNode node = getWhereMyNode();
            try{
                if(node.type!=19)throw new EJBQLException(" keyword IS expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            
            node = getWhereMyNode();
            if(node.type==8){
                change = "";
                node = getWhereMyNode();
            }
            try{
                if(node.type!=5)throw new EJBQLException(" keyword NULL expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            
            wStringBuffer.append(change+" EXISTS "+"( SELECT * "+newTable.getFromClause()+
                                    " WHERE "+condition+" ) ");
        }else
        {
            try{
                throw new EJBQLException("this is not a entity_bean value");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
        }       
    }
    
    /**
     * Translates "collectionPath IS [NOT] EMPTY" into an EXISTS test over the joined collection
     * table. IS EMPTY becomes "NOT EXISTS ( SELECT * ... WHERE joins )", and IS NOT EMPTY drops
     * the NOT. Type 5 marks a path ending on a collection-valued CMR.
     */
    private void emptyExpression(){
        //进行判断语句正确性验证
        int tp = getWherePathType();
        try{
            if(tp!=5)throw new EJBQLException(" this expression should be collection valued");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        
        String change = " NOT ";
        //翻译
        StringBuffer condition = new StringBuffer("");
        EJBQLSymbleTable newTable = new EJBQLSymbleTable();
        EJBQLSymble sym = new EJBQLSymble();
        wherePathExpression(condition, sym, newTable);
        
        MyNode node = getWhereMyNode();
        try{
            if(node.type!=19)throw new EJBQLException(" keyword IS expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        
        node = getWhereMyNode();
        if(node.type==8){
            change = "";
            node = getWhereMyNode();
        }
        try{
            if(node.type!=16)throw new EJBQLException(" keyword EMPTY expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        
        wStringBuffer.append(change+" EXISTS "+"( SELECT * "+newTable.getFromClause()+
                                " WHERE "+condition+" ) ");
    }
    
    /**
     * Translates "entity [NOT] MEMBER [OF] collectionPath" into "keys [NOT] IN ( SELECT element
     * keys <from> WHERE joins )". The left side may be an input parameter, a path ending on a
     * single-valued CMR, or a declared identifier. When the left side is not a parameter, both
     * beans must share the same metadata object.
     */
    private void memberExpression(){
        //进行单步验证
        MyNode node = getWhereMyNode();
        boolean isInput = false;
        EJBQLSymble firstSymble = new EJBQLSymble();
        EJBQLSymble secondSymble = new EJBQLSymble();
        StringBuffer firstCondition = new StringBuffer("");
        StringBuffer secondCondition = new StringBuffer("");
        EJBQLSymbleTable table = new EJBQLSymbleTable();
        //第一部分可以是输入参数
        if(node.type==49){
            isInput = true;
        }else{
            // A following "." means a path, so the cursor steps back to the path's start and the
            // path is parsed whole. A bare identifier is looked up directly.
            if(peekWhereMyNode().type==42){
                backWhereMyNode();
                int tp = getWherePathType();
                try{
                    if(tp!=3)throw new EJBQLException("there should be a cmr ended field");
                }catch(EJBQLException e){
                    e.printStackTrace();
                }
                wherePathExpression(firstCondition,firstSymble);
            }else{
                firstSymble = symbleTable.findSymbleBySymbleName(node.content);
                try{
                    if(firstSymble==null)throw new EJBQLException(""+node.content+" is not a identifier been identified");
                }catch(EJBQLException e){
                    e.printStackTrace();
                }
            }
        }
        String change = "";
        node = getWhereMyNode();
        if(node.type==8){
            change = " NOT ";
            node = getWhereMyNode();
        }
        try{
            if(node.type!=17)throw new EJBQLException("key word MEMBER expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        //OF可有可无
        node = getWhereMyNode();
        // OF (type 18) is optional. Either way one token too many has been read, and the step back
        // leaves the cursor on the start of the collection path.
        if(node.type==18){
            node = getWhereMyNode();
        }
        //进行wherePathExpression
        backWhereMyNode();
        int tp = getWherePathType();
        try{
            if(tp!=5)throw new EJBQLException(" this expression should be collection valued");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        wherePathExpression(secondCondition, secondSymble, table);
        
        StringBuffer comp1 = new StringBuffer("");
        StringBuffer comp2 = new StringBuffer("");
        // handleMemberOf writes the element's key columns under its alias into comp2 and returns
        // how many there are. That count decides the placeholder list for a parameter: with two
        // keys it is "(?,?)", with one key a bare "?". It also decides whether the left side's
        // columns get parentheses.
        int count = handleMemberOf(secondSymble, comp2);
        if(isInput){
            String temp = "?";
            for(int i=1;i<count;i++){
                temp+=",?";
            }
            if(count>1){
                comp1.append("("+temp+")");
            }
            else{
                comp1.append(temp);
            }
        }else{
            try{
                if(firstSymble.fatherMetaData!=secondSymble.fatherMetaData)throw new EJBQLException("type do not match");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            handleMemberOf(firstSymble,comp1);
            if(count>1){
                comp1.insert(0, "(");
                comp1.append(")");
            }
        }
        //将产生的语义放入where句中
        if(firstCondition.length()>0){
            firstCondition.append(" AND ");
        }
        // With key ID this reads like " ( o.ID IN ( SELECT A.ID <from> WHERE <joins> ) ) ". Here A
        // is the alias handleChain gave the collection element, and <from> is the collection
        // path's private table list.
        wStringBuffer.append(" ( "+firstCondition+change+comp1+
                                " IN "+
                                "( SELECT "+comp2+table.getFromClause()+
                                " WHERE "+secondCondition+
                                " ) "+
                                " ) ");
    }
    
    /**
     * Translates "a [NOT] BETWEEN b AND c" with three arithmetic expressions copied in order;
     * their join conditions are collected first. For a path on a declared identifier, which needs
     * no joins, "o.qty BETWEEN 1 AND ?1" yields roughly " ( o.QTY BETWEEN 1 AND ? ) ", assuming
     * the field maps to column QTY.
     */
    private void betweenExpression(){
        StringBuffer condition = new StringBuffer("");
        StringBuffer produce = new StringBuffer("");
        StringBuffer cond = new StringBuffer("");
        StringBuffer pro = new StringBuffer("");
        //得到一个算术表达式
        arithmeticExpression(cond, pro);
        produce.append(pro);
        //可以将condition放到where主句中
        if(condition.length()>0&&cond.length()>0){
            condition.append(" AND ");
        }
        condition.append(cond);
        
        MyNode node = getWhereMyNode();
        if(node.type==8){
            produce.append(" NOT ");
            node = getWhereMyNode();
        }
        try{
            if(node.type!=11)throw new EJBQLException("keyword BETWEEN expected here ,but the word is "+node.content);
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        produce.append(" BETWEEN ");
        //得到第二个算术表达式
        cond = new StringBuffer("");
        pro = new StringBuffer("");
        arithmeticExpression(cond, pro);
        produce.append(pro);
        //可以将condition放到where主句中
        if(condition.length()>0&&cond.length()>0){
            condition.append(" AND ");
        }
        condition.append(cond);

        node = getWhereMyNode();
        try{
            // This AND belongs to BETWEEN. Consuming it here keeps condTerm from reading it as a
            // logical AND.
            if(node.type!=9)throw new EJBQLException("keyword AND expected here"+node.content);
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        produce.append(" AND ");

        //得到第三个算术表达式
        cond = new StringBuffer("");
        pro = new StringBuffer("");
        arithmeticExpression(cond, pro);
        produce.append(pro);
        //可以将condition放到where主句中
        if(condition.length()>0&&cond.length()>0){
            condition.append(" AND ");
        }
        condition.append(cond);
        
        // A trailing " AND " is added only when there are joins, so the output is " ( joins AND
        // expr ) " or " ( expr ) ".
        if(condition.length()>0){
            condition.append(" AND ");
        }
        wStringBuffer.append("" +" ( "+condition+produce+" ) ");
    }
    
    /**
     * Translates a comparison, choosing the form by its first token. A string function is compared
     * with = or <> against a string expression. A numeric function is compared with any comparison
     * operator against an arithmetic expression. An identifier is classified by getWherePathType,
     * and a bare identifier without "." is taken as an entity (type 3). Any other token is
     * reported, and an empty " (  ) " is still appended.
     */
    private void compareExpression(){
        StringBuffer condition = new StringBuffer("");
        StringBuffer produce = new StringBuffer("");
        MyNode node = getWhereMyNode();
        //要对比到底是哪类的语句
        if(EJBQLKeyWord.isFunString(node.type)){
            //字符串函数return型
            backWhereMyNode();
            StringBuffer cond = new StringBuffer("");
            StringBuffer pro = new StringBuffer("");
            funReturnString(cond, pro);
            produce.append(pro);
            if(condition.length()>0&&cond.length()>0){
                condition.append(" AND ");
            }
            condition.append(cond);
            node = getWhereMyNode();
            try{
                // For strings, booleans, dates and entities only the two operators 44 and 37 are
                // accepted. Their text is copied as written.
                if(node.type!=44 && node.type!=37)throw new EJBQLException("no comparision symble here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            produce.append(node.content);
            //产生字符串表达式
            cond = new StringBuffer("");
            pro = new StringBuffer("");
            stringExpression(cond, pro);
            produce.append(pro);
            if(condition.length()>0&&cond.length()>0){
                condition.append(" AND ");
            }
            condition.append(cond);
        }else if(EJBQLKeyWord.isFunNum(node.type)){
            //数学函数return型
            backWhereMyNode();
            StringBuffer cond = new StringBuffer("");
            StringBuffer pro = new StringBuffer("");
            funReturnNum(cond, pro);
            produce.append(pro);
            if(condition.length()>0&&cond.length()>0){
                condition.append(" AND ");
            }
            condition.append(cond);
            node = getWhereMyNode();
            try{
                if(EJBQLKeyWord.isComparisionOperator(node.type)==false)throw new EJBQLException("no comparision symble here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            produce.append(node.content);
            //产生算术表达式
            cond = new StringBuffer("");
            pro = new StringBuffer("");
            arithmeticExpression(cond, pro);
            produce.append(pro);
            if(condition.length()>0&&cond.length()>0){
                condition.append(" AND ");
            }
            condition.append(cond);
        }else if(node.type==45){
            //entity_value
            int tp;
            //来判断到底可以那一个能与这连起来
            if(peekWhereMyNode().type==42){
                backWhereMyNode();
                tp = getWherePathType();
            }else{
                tp = 3;
                backWhereMyNode();
            }
            try{
                // Types -1 and 5 are reported here and then reach the default branch, which
                // returns without writing a condition.
                if(tp==-1||tp==5)throw new EJBQLException("symble not expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            //将tp分开进行翻译
            switch(tp){
                case 0:{
                    //字符串变量的情况
                    StringBuffer cond = new StringBuffer("");
                    StringBuffer pro = new StringBuffer("");
                    wherePathExpression(cond, pro);
                    produce.append(pro);
                    if(condition.length()>0&&cond.length()>0){
                        condition.append(" AND ");
                    }
                    condition.append(cond);
                    node = getWhereMyNode();
                    try{
                        if(node.type!=44 && node.type!=37)throw new EJBQLException(" <> or = operator expected");
                    }catch(EJBQLException e){
                        e.printStackTrace();
                    }
                    produce.append(node.content);
                    //产生字符串表达式
                    cond = new StringBuffer("");
                    pro = new StringBuffer("");
                    stringExpression(cond, pro);
                    produce.append(pro);
                    if(condition.length()>0&&cond.length()>0){
                        condition.append(" AND ");
                    }
                    condition.append(cond);
                    break;
                }
                case 1:{
                    //布尔变量
                    StringBuffer cond = new StringBuffer("");
                    StringBuffer pro = new StringBuffer("");
                    wherePathExpression(cond, pro);
                    produce.append(pro);
                    if(condition.length()>0&&cond.length()>0){
                        condition.append(" AND ");
                    }
                    condition.append(cond);
                    node = getWhereMyNode();
                    try{
                        if(node.type!=44 && node.type!=37)throw new EJBQLException(" <> or = operator expected");
                    }catch(EJBQLException e){
                        e.printStackTrace();
                    }
                    produce.append(node.content);
                    //产生布尔表达式
                    cond = new StringBuffer("");
                    pro = new StringBuffer("");
                    booleanExpression(cond, pro);
                    produce.append(pro);
                    if(condition.length()>0&&cond.length()>0){
                        condition.append(" AND ");
                    }
                    condition.append(cond);
                    break;
                }
                case 2:{
                    //日期时间型变量
                    StringBuffer cond = new StringBuffer("");
                    StringBuffer pro = new StringBuffer("");
                    wherePathExpression(cond, pro);
                    produce.append(pro);
                    if(condition.length()>0&&cond.length()>0){
                        condition.append(" AND ");
                    }
                    condition.append(cond);
                    node = getWhereMyNode();
                    try{
                        if(node.type!=44 && node.type!=37)throw new EJBQLException(" <> or = operator expected");
                    }catch(EJBQLException e){
                        e.printStackTrace();
                    }
                    produce.append(node.content);
                    //产生日期时间型表达式
                    cond = new StringBuffer("");
                    pro = new StringBuffer("");
                    datetimeExpression(cond, pro);
                    produce.append(pro);
                    if(condition.length()>0&&cond.length()>0){
                        condition.append(" AND ");
                    }
                    condition.append(cond);
                    break;
                }
                case 3:{
                    //实体bean，类型不同时直接判为false
                    EJBQLSymble first = new EJBQLSymble();
                    EJBQLSymble second = new EJBQLSymble();
                    StringBuffer cond = new StringBuffer("");
                    entityBeanValue(cond, first);
                    if(condition.length()>0&&cond.length()>0){
                        condition.append(" AND ");
                    }
                    condition.append(cond);
                    node = getWhereMyNode();
                    try{
                        if(node.type!=44 && node.type!=37)throw new EJBQLException(" <> or = operator expected");
                    }catch(EJBQLException e){
                        e.printStackTrace();
                    }
                    // The operator token is kept because node is reused to read the right-hand
                    // side.
                    MyNode copy = node;
                    node = getWhereMyNode();
                    if(node.type==49){
                        second = null;
                    }else{
                        backWhereMyNode();
                        cond = new StringBuffer("");
                        entityBeanValue(cond, second);
                        if(condition.length()>0&&cond.length()>0){
                            condition.append(" AND ");
                        }
                        condition.append(cond);
                    }
                    // 如果符号是非等于需要在SQL语句语法上再进行一些处理
                    if(copy.content.equals("<>"))produce.append(" NOT ( ");
                    StringBuffer pro = new StringBuffer("");    
                    handleEntityBeanEqual(first,second,pro);
                    produce.append(pro);
                    if(copy.content.equals("<>"))produce.append(" ) ");
                    break;
                }
                case 4:{
                    //简单数字类型
                    StringBuffer cond = new StringBuffer("");
                    StringBuffer pro = new StringBuffer("");
                    wherePathExpression(cond, pro);
                    produce.append(pro);
                    if(condition.length()>0&&cond.length()>0){
                        condition.append(" AND ");
                    }
                    condition.append(cond);
                    node = getWhereMyNode();
                    try{
                        if(EJBQLKeyWord.isComparisionOperator(node.type)==false)throw new EJBQLException(" comparision operator expected");
                    }catch(EJBQLException e){
                        e.printStackTrace();
                    }
                    produce.append(node.content);
                    //产生数字型表达式
                    cond = new StringBuffer("");
                    pro = new StringBuffer("");
                    arithmeticExpression(cond, pro);
                    produce.append(pro);
                    if(condition.length()>0&&cond.length()>0){
                        condition.append(" AND ");
                    }
                    condition.append(cond);
                    break;
                }
                default:
                    //无法比较的类型不生成条件
                    return;
            }
        }else{
            //无法识别的词
            try{
                throw new EJBQLException(" unexpected word here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
        }
        if(condition.length()>0){
            condition.append(" AND ");
        }
        wStringBuffer.append("" +" ( "+condition+produce+" ) ");
    }
    
    /**
     * Right-hand side of a boolean comparison. TRUE and FALSE (types 6 and 7) become TRUE/FALSE
     * when the bean's jar maps to postgresql in jarName2DBType, and 1/0 otherwise, including when
     * there is no mapping. A path or an input parameter is also accepted.
     */
    private void booleanExpression(StringBuffer condition,StringBuffer produce){
        MyNode node = getWhereMyNode();
        // 利用元素取得数据库名称，因为不同的数据库对TRUE/FALSE的支持不同
        CMPGenerator cmpg = mData.cmpg;
        String jarName = cmpg.ejbJarSimpleName;
        String dbType = (String)CMPBeanMetaData.jarName2DBType.get(jarName);
        if(node.type==6){
            if("postgresql".equals(dbType)){
                produce.append(" TRUE ");
            }else{
                produce.append(" 1 ");
            }
        }else if(node.type==7){
            if("postgresql".equals(dbType)){
                produce.append(" FALSE ");
            }else{
                produce.append(" 0 ");
            }
        }else if(node.type==45){
            backWhereMyNode();
            wherePathExpression(condition, produce);
        }else if(node.type==49){
            produce.append(" ? ");
        }else{
            try{
                throw new EJBQLException(" unexpected word here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Resolves one side of an entity comparison into symble. A bare identifier copies fields from
     * its declared symbol. A path must end on a single-valued CMR and goes through the
     * two-argument wherePathExpression, which puts the joins into condition and registers the
     * aliases in the main symbol table.
     */
    private void entityBeanValue(StringBuffer condition, EJBQLSymble symble){
        MyNode node = getWhereMyNode();
        if(peekWhereMyNode().type!=42){
            EJBQLSymble temp = symbleTable.findSymbleBySymbleName(node.content);
            try{
                if(temp==null)throw new EJBQLException("symble "+node.content+" not identified");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            symble.fatherMetaData = temp.fatherMetaData;
            symble.symbleName = temp.symbleName;
            symble.tableName = temp.symbleName;
        }else{
            backWhereMyNode();
            int tp = getWherePathType();
            try{
                if(tp!=3)throw new EJBQLException("a single cmr field needed here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            wherePathExpression(condition, symble);
        }
    }

    /**
     * Reads one token. It returns true only for an input parameter, with nothing written; for an
     * identifier it delegates to entityBeanValue and returns false.
     */
    private boolean entityBeanExpression(StringBuffer condition, EJBQLSymble symble){
//      条件表达式 当返回值为具体值的时候返回      true
//          当返回值为CMP/CMR域的时候返回   false
        MyNode node = getWhereMyNode();
        try{
            if(node==null)throw new EJBQLException("input shouldnot ended here,entity bean expression expected");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        if(node.type==49){
            //具体的参数
            return true;
        }else if(node.type==45){
            //标识符
            entityBeanValue(condition, symble);
        }else{
            try{
                throw new EJBQLException("entity bean expression expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Right-hand side of a date comparison: either an input parameter, written as " ? ", or a path
     * whose CMP field is java.util.Date (type 2).
     */
    private void datetimeExpression(StringBuffer condition, StringBuffer produce){
        //若第一个词为输入参数则直接输出?
        //否则调用wherePathExpression，要求为日期类型
        MyNode node = getWhereMyNode();
        if(node.type==49){
            produce.append(" ? ");
        }else{
            backWhereMyNode();
            try{
                if(wherePathExpression(condition, produce)!=2)throw new EJBQLException("date time value expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a path that must end on a CMP field, such as o.customer.name. handleChain turns the
     * CMR steps into joins written to condition and aliases added to the main symbol table, and
     * "alias.COLUMN" is appended to produce. The return value classifies the field: 0
     * String/Character/char, 1 boolean, 2 java.util.Date, 4 numeric, java.sql.Timestamp or Object,
     * and -1 for anything else.
     */
    private int wherePathExpression(StringBuffer condition, StringBuffer produce){
        //wherePathExpression将产生结果条件放入cond和对于的结果域放入pro
        //返回值是其可能的类型
        MyNode node = getWhereMyNode();
        EJBQLSymble sym;
        EJBQLSymble last;
        EJBQLSymbleTable newTable;
        Collection col = new ArrayList();
        
        //判定标识符关键字
        try{
            if(node.type!=45)throw new EJBQLException("id expected here but the word is "+node.content);
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        sym = symbleTable.findSymbleBySymbleName(node.content);
        try{
            if(sym==null)throw new EJBQLException(""+node.content+" is not a id been identified");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        //father为起始标识符
        //从标识符进入查看后续情况
        EJBQLSymble father = sym;
        EJBQLSymble son = null;
        
        //判定后面是否是点号
        try{
            if(peekWhereMyNode().type!=42)throw new EJBQLException("point expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        // Same walk as getWherePathType, but each step is also recorded in col to build the join
        // chain.
        while(peekWhereMyNode().type==42){
            ignoreWhereMyNode();
            col.add(father);
            node = getWhereMyNode();
            try{
                if(node.type!=45)throw new EJBQLException("id expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            son = new EJBQLSymble();
            son.fatherMetaData = father.fatherMetaData.findSingleCmrByName(node.content);
            son.cmrName = node.content;
            if(son.fatherMetaData==null){
                break;
            }
            son.tableName = son.fatherMetaData.getTableName();
            father = son;
        }
        try{
            if(son == father)throw new EJBQLException("this path expression should ended with cmp field");
        }catch(EJBQLException e){
            e.printStackTrace();
        }

        CMPBeanMetaData.CmpStru cmp = father.fatherMetaData.findSingleCmpByName(node.content);
        try{
            if(cmp==null)throw new EJBQLException("No expected word "+node.content+" here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        //构建一个查询路径到某点的虚拟符号表
        last = new EJBQLSymble();
        newTable = new EJBQLSymbleTable();
        handleChain(col, last, condition, newTable);
        //加入符号表
        symbleTable.addSymbleTable(newTable);
        // For o.name with no CMR steps, col holds only o. handleChain then adds no condition and
        // the alias is o itself, giving "o.NAME" for a field mapped to column NAME.
        produce.append(""+last.symbleName+"."+cmp.dbName);

        if(cmp.type.equals(STRING) || cmp.type.equals(CHARACTER) || cmp.type.equals(CHAR)){
            return 0;
        }else if(cmp.type.equals(BOOLEAN)||cmp.type.equals(JBOOLEAN)){
            return 1;
        }else if(cmp.type.equals(DATE)){
            return 2;
        }else if(isArithmatic(cmp.type)||cmp.type.equals(TIMESTAMP)||cmp.type.equals(OBJECT)){
            return 4;
        }

        return -1;
    }

    /**
     * Parses a path that ends on a CMR and builds its joins into newTable without registering
     * them, so callers can place those tables in an EXISTS or IN subquery. It returns 3 when the
     * last step is a single-valued CMR and 5 when it is a collection-valued CMR. last receives the
     * symbol at the path's end.
     */
    private int wherePathExpression(StringBuffer condition, EJBQLSymble last,EJBQLSymbleTable newTable){
        //将路径的连接条件放入condition，路径终点放入last，涉及的表放入newTable
        //返回值是其可能的类型
        MyNode node = getWhereMyNode();
        EJBQLSymble sym;
        Collection col = new ArrayList();
        //判定标识符关键字
        try{
            if(node.type!=45)throw new EJBQLException("id expected here but the word is "+node.content);
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        sym = symbleTable.findSymbleBySymbleName(node.content);
        try{
            if(sym==null)throw new EJBQLException(""+node.content+" is not a id been identified");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        EJBQLSymble father = sym;
        EJBQLSymble son = null;
        
        //判定后面是否是点号
        try{
            if(peekWhereMyNode().type!=42)throw new EJBQLException("point expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        while(peekWhereMyNode().type==42){
            ignoreWhereMyNode();
            col.add(father);
            
            node = getWhereMyNode();
            
            try{
                if(node.type!=45)throw new EJBQLException("id expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            
            son = new EJBQLSymble();
            son.fatherMetaData = father.fatherMetaData.findSingleCmrByName(node.content);
            son.cmrName = node.content;
            if(son.fatherMetaData==null){
                break;
            }
            son.tableName = son.fatherMetaData.getTableName();
            father = son;
        }
        int backType;
        // son equals father only when the last name resolved as a single-valued CMR.
        if(son == father){
            //至此路径以单值CMR结束
            col.add(son);
            backType = 3;
        }else{
            //son为最后的CMR集合型字段的结果
            son.fatherMetaData = father.fatherMetaData.findCollectionCmrByName(node.content);
            try{
                if(son==null)throw new EJBQLException("collection cmr fields needed");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            
            col.add(son);
            backType = 5;
        }
        //构建一个查询路径到某点的虚拟符号表
        handleChain(col, last, condition, newTable);
        return backType;
    }

    /**
     * Wrapper for single-valued entity paths used outside subqueries. The joined aliases go into
     * the main symbol table and so into the outer FROM clause.
     */
    private int wherePathExpression(StringBuffer condition, EJBQLSymble last){
        EJBQLSymbleTable newTable = new EJBQLSymbleTable();
        int backType = wherePathExpression(condition, last, newTable);
        symbleTable.addSymbleTable(newTable);
        return backType;
    }

    /**
     * Classifies the path at the cursor without consuming it: wIndex is saved and restored before
     * every return. It returns 3 for a path ending on a single-valued CMR, 5 for a
     * collection-valued CMR, and otherwise the field type code used by wherePathExpression. For
     * o.customer with a single-valued CMR, the loop moves to the customer metadata and stops, son
     * equals father, and the result is 3. For o.name, son stays null and the field type decides.
     */
    private int getWherePathType(){
        //记录当前的索引，分析完路径类型后恢复
        int record = wIndex;
        
        MyNode node = getWhereMyNode();
        EJBQLSymble sym;
        sym=null;
        try{
            if(node.type!=45)throw new EJBQLException("id expected here but the word is "+node.content);
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        sym = symbleTable.findSymbleBySymbleName(node.content);
        try{
            if(sym==null)throw new EJBQLException(""+node.content+" is not a id been identified");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        CMPBeanMetaData father = sym.fatherMetaData;
        CMPBeanMetaData son = null;
        
        try{
            if(peekWhereMyNode().type!=42)throw new EJBQLException("point expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        while(peekWhereMyNode().type==42){
            ignoreWhereMyNode();
            node = getWhereMyNode();
            try{
                if(node.type!=45)throw new EJBQLException("id expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            son = father.findSingleCmrByName(node.content);
            if(son==null){
                break;
            }
            father = son;
        }
        if(son==father){
            //路径以单值CMR结束
            wIndex = record;
            return 3;
        }

        son = father.findCollectionCmrByName(node.content);
        if(son!=null){
            wIndex = record;
            return 5;
        }

        CMPBeanMetaData.CmpStru cmp;
        cmp = father.findSingleCmpByName(node.content);
        try{
            if(cmp==null)throw new EJBQLException("No expected word "+node.content+" here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        if(cmp.type.equals(STRING) || cmp.type.equals(CHARACTER) || cmp.type.equals(CHAR)){
            wIndex = record;
            return 0;
        }else if(cmp.type.equals(BOOLEAN)||cmp.type.equals(JBOOLEAN)){
            wIndex = record;
            return 1;
        }else if(cmp.type.equals(DATE)){
            wIndex = record;
            return 2;
        }else if(isArithmatic(cmp.type)||cmp.type.equals(TIMESTAMP)||cmp.type.equals(OBJECT)){
            wIndex = record;
            return 4;
        }
        wIndex = record;
        return -1;
    }

    /**
     * Sum with left-to-right order: terms separated by "+" or "-" (types 38 and 39) are copied in
     * sequence with each operator's text, so "o.a - o.b + 2" keeps its order in column form. The
     * token after the last term is given back.
     */
    private void arithmeticExpression(StringBuffer condition, StringBuffer produce){
//      ArithExpr::      ArithTerm | ArithExpr '+' ArithTerm   | ArithExpr '-' ArithTerm
//                      ;
        StringBuffer cond = new StringBuffer("");
        StringBuffer pro = new StringBuffer("");
        arithmeticTerm(cond, pro);
        condition.append(cond);
        produce.append(pro);
        MyNode node = getWhereMyNode();
        while(node!=null && (node.type==38||node.type==39)){
            //构造翻译语句
            produce.append(node.content);
            cond = new StringBuffer("");
            pro = new StringBuffer("");
            arithmeticTerm(cond, pro);
            if(condition.length()>0&&cond.length()>0){
                condition.append(" AND ");
            }
            condition.append(cond);
            produce.append(pro);
            node = getWhereMyNode();
        }
        backWhereMyNode();
    }
    
    /**
     * Products and quotients bind tighter than sums, because arithmeticExpression calls this
     * method for each of its operands.
     */
    private void arithmeticTerm(StringBuffer condition, StringBuffer produce){
//      ArithTerm::      ArithFactor  | ArithTerm '*' ArithFactor  | ArithTerm '/' ArithFactor
//                      ;
        StringBuffer cond = new StringBuffer("");
        StringBuffer pro = new StringBuffer("");
        arithmeticFactor(cond, pro);
        condition.append(cond);
        produce.append(pro);
        MyNode node = getWhereMyNode();
        // Each * or / is consumed in a loop, so "a*b*c" is read left to right.
        while (node!=null && (node.type==40 || node.type==41)){
            //构造翻译语句
            produce.append(node.content);
            cond = new StringBuffer("");
            pro = new StringBuffer("");
            arithmeticFactor(cond, pro);
            if(condition.length()>0&&cond.length()>0){
                condition.append(" AND ");
            }
            condition.append(cond);
            produce.append(pro);
            node = getWhereMyNode();
        }
        backWhereMyNode();
    }
    
    /**
     * An optional leading sign is copied before the primary, so "-o.price" becomes "-" followed by
     * the column. The step back puts the cursor on the token after the sign, or on the primary's
     * first token when there is no sign.
     */
    private void arithmeticFactor(StringBuffer condition, StringBuffer produce){
//      ArithFactor::    ArithPrimary| '+' ArithPrimary| '-' ArithPrimary
    
        MyNode node = getWhereMyNode();
        StringBuffer pro = new StringBuffer("");
        if(node!=null && (node.type==38||node.type==39)){
            produce.append(node.content);
            node = getWhereMyNode();
        }
        backWhereMyNode();
        arithmeticPrimary(condition, pro);
        produce.append(pro);
    }
    
    /**
     * Accepts an input parameter, written as " ? "; a literal of type 46 or 47, copied as is; a
     * parenthesized arithmetic expression; or a numeric function. Anything else is parsed as a
     * path whose CMP field must be numeric (type 4).
     */
    private void arithmeticPrimary(StringBuffer condition, StringBuffer produce){
//      ArithPrimary::     Literal
//                      | '(' ArithExpr ')'   | FunReturnNum| CMP/CMR-Field | Single_Input_Parameter
//                      ;
        MyNode node = getWhereMyNode();
        StringBuffer pro = new StringBuffer("");
        try{
            if(node==null)throw new EJBQLException("more words expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        if(node.type==49) {
            produce.append(" ? ");
        }else if(node.type==46 || node.type==47){
            produce.append(node.content);
        }else if(node.type==31){
            produce.append(" ( ");
            arithmeticExpression(condition, pro);
            produce.append(pro);
            node = getWhereMyNode();
            if(node.type!=32){
            }
            produce.append(" ) ");
        }else if(EJBQLKeyWord.isFunNum(node.type)){
            backWhereMyNode();
            funReturnNum(condition, produce);
        }else{
            backWhereMyNode();
            try{
                int c = wherePathExpression(condition, produce);
                if(c!=4)throw new EJBQLException("arithmetic type needed here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Right-hand side of a string comparison: a literal copied as written, a parenthesized string
     * expression, a string function, an input parameter, or a path whose CMP field is a string
     * type (0).
     */
    private void stringExpression(StringBuffer condition, StringBuffer produce){
        //可能的类型有 : string_literal entity_value input_parameter 
        //                      string_function left_bound string_expr right_bound
        
        MyNode node = getWhereMyNode();
        StringBuffer pro = new StringBuffer("");
        if(node.type==48){
            produce.append(node.content);
        }else if(node.type==31){
            produce.append(" ( ");
            stringExpression(condition, pro);
            produce.append(pro);
            node = getWhereMyNode();
            try{
                if(node.type!=32)throw new EJBQLException(" ) expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            produce.append(" ) ");
        }else if(EJBQLKeyWord.isFunString(node.type)){
            backWhereMyNode();
            funReturnString(condition, produce);
        }else if(node.type==49){
            //输入参数
            produce.append(" ? ");
        }else if(node.type==45){
            backWhereMyNode();
            try{
                if(wherePathExpression(condition,produce)!=0)throw new EJBQLException("string value expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
        }else{
            try{
                throw new EJBQLException("unexpected word here :"+node.content);
            }catch(EJBQLException e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Numeric functions LOCATE(s1, s2 [, start]), LENGTH(s), ABS(n) and SQRT(n), token types 23 to
     * 26. Arguments are parsed by stringExpression or arithmeticExpression, and their join
     * conditions are ANDed into condition in argument order.
     */
    private void funReturnNum(StringBuffer condition, StringBuffer produce){
        MyNode node = getWhereMyNode();
        if(node.type==23){
            produce.append(" LOCATE( ");
            node = getWhereMyNode();
            try{
                if(node.type!=31)throw new EJBQLException("( expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            StringBuffer cond = new StringBuffer("");
            StringBuffer pro = new StringBuffer("");
            stringExpression(cond, pro);
            produce.append(pro);
            if(condition.length()>0&&cond.length()>0){
                condition.append(" AND ");
            }
            condition.append(cond);
            
            node = getWhereMyNode();
            try{
                if(node.type!=43)throw new EJBQLException(", expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            produce.append(",");
            
            cond = new StringBuffer("");
            pro = new StringBuffer("");
            stringExpression(cond, pro);
            produce.append(pro);
            if(condition.length()>0&&cond.length()>0){
                condition.append(" AND ");
            }
            condition.append(cond);
            
            // After the second argument, a comma starts the optional start position, parsed as an
            // arithmetic expression. The closing parenthesis is expected after it.
            node = getWhereMyNode();
            if(node.type==43){
                //可选的起始位置参数
                produce.append(" , ");
                cond = new StringBuffer("");
                pro = new StringBuffer("");
                arithmeticExpression(cond, pro);
                produce.append(pro);
                if(condition.length()>0&&cond.length()>0){
                    condition.append(" AND ");
                }
                condition.append(cond);
                node = getWhereMyNode();
            }
            try{
                if(node.type!=32)throw new EJBQLException(") expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            produce.append(" ) ");
        }else if(node.type==24){
            //根据数据库类型选择函数名
            String dbType = (String)CMPBeanMetaData.jarName2DBType.get(mData.cmpg.ejbJarSimpleName);
            // The function name follows the jar's database type: LEN for sqlserver; LENGTH for
            // oracle, mysql, db2, postgresql, or when no type is mapped.
            if(dbType == null || dbType.equals("oracle") || dbType.equals("mysql") || dbType.equals("db2") || dbType.equals("postgresql")) {
                produce.append(" LENGTH( ");
            } else if (dbType.equals("sqlserver")) {
                produce.append(" LEN( ");
            }
            node = getWhereMyNode();
            try{
                if(node.type!=31)throw new EJBQLException("( expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            StringBuffer cond = new StringBuffer("");
            StringBuffer pro = new StringBuffer("");
            stringExpression(cond, pro);
            produce.append(pro);
            if(condition.length()>0&&cond.length()>0){
                condition.append(" AND ");
            }
            condition.append(cond);
            
            node = getWhereMyNode();
            try{
                if(node.type!=32)throw new EJBQLException(") expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            produce.append(" ) ");
        }else if(node.type==25){
            produce.append(" ABS( ");
            node = getWhereMyNode();
            try{
                if(node.type!=31)throw new EJBQLException("( expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            StringBuffer cond = new StringBuffer("");
            StringBuffer pro = new StringBuffer("");
            arithmeticExpression(cond, pro);
            produce.append(pro);
            if(condition.length()>0&&cond.length()>0){
                condition.append(" AND ");
            }
            condition.append(cond);
            
            node = getWhereMyNode();
            try{
                if(node.type!=32)throw new EJBQLException(") expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            produce.append(" ) ");
        }else if(node.type==26){
            produce.append("SQRT( ");
            node = getWhereMyNode();
            try{
                if(node.type!=31)throw new EJBQLException("( expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            StringBuffer cond = new StringBuffer("");
            StringBuffer pro = new StringBuffer("");
            arithmeticExpression(cond, pro);
            produce.append(pro);
            if(condition.length()>0&&cond.length()>0){
                condition.append(" AND ");
            }
            condition.append(cond);
            
            node = getWhereMyNode();
            try{
                if(node.type!=32)throw new EJBQLException(") expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            produce.append(" ) ");
        }else{
            try{
                throw new EJBQLException("unexpected word "+node.content+" here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * String functions CONCAT(s1, s2) and SUBSTRING(s, start, length), token types 21 and 22, with
     * nested string or arithmetic arguments. A token of any other type is consumed and writes
     * nothing.
     */
    private void funReturnString(StringBuffer condition, StringBuffer produce){
        
        MyNode node = getWhereMyNode();
        
        if(node.type==21){
            produce.append(" CONCAT( ");
            node = getWhereMyNode();
            
            try{
                if(node.type!=31)throw new EJBQLException("( expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            StringBuffer cond = new StringBuffer("");
            StringBuffer pro = new StringBuffer("");
            // 字符串表达式
            stringExpression(cond, pro);
            produce.append(pro);
            if(condition.length()>0&&cond.length()>0){
                condition.append(" AND ");
            }
            condition.append(cond);
            node = getWhereMyNode();
            try{
                if(node.type!=43)throw new EJBQLException(", expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            produce.append(" , ");
            
            cond = new StringBuffer("");
            pro = new StringBuffer("");
            // 字符串表达式
            stringExpression(cond, pro);
            produce.append(pro);
            if(condition.length()>0&&cond.length()>0){
                condition.append(" AND ");
            }
            condition.append(cond);
            node = getWhereMyNode();
            
            try{
                if(node.type!=32)throw new EJBQLException(") expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            produce.append(" ) ");
        }else if(node.type == 22){
            // 根据数据库类型选择函数名
            String dbType = (String)CMPBeanMetaData.jarName2DBType.get(mData.cmpg.ejbJarSimpleName);
            // SUBSTR is written for oracle, db2 or an unmapped jar, and SUBSTRING for sqlserver,
            // mysql and postgresql.
            if(dbType == null || dbType.equals("oracle") || dbType.equals("db2")) {
                produce.append(" SUBSTR( ");
            } else if(dbType.equals("sqlserver") || dbType.equals("mysql") || dbType.equals("postgresql")) {
                produce.append(" SUBSTRING( ");
            }
            node = getWhereMyNode();
            try{
                if(node.type!=31)throw new EJBQLException("( expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            StringBuffer cond = new StringBuffer("");
            StringBuffer pro = new StringBuffer("");
            stringExpression(cond, pro);
            produce.append(pro);
            if(condition.length()>0&&cond.length()>0){
                condition.append(" AND ");
            }
            condition.append(cond);
            node = getWhereMyNode();
            try{
                if(node.type!=43)throw new EJBQLException(", expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            produce.append(" , ");
            
            cond = new StringBuffer("");
            pro = new StringBuffer("");
            arithmeticExpression(cond, pro);
            produce.append(pro);
            if(condition.length()>0&&cond.length()>0){
                condition.append(" AND ");
            }
            condition.append(cond);
            node = getWhereMyNode();
            try{
                if(node.type!=43)throw new EJBQLException(", expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            produce.append(" , ");
            
            cond = new StringBuffer("");
            pro = new StringBuffer("");
            arithmeticExpression(cond, pro);
            produce.append(pro);
            if(condition.length()>0&&cond.length()>0){
                condition.append(" AND ");
            }
            condition.append(cond);
            // The closing " ) " is written before its token is read, unlike in the other
            // functions; the output is the same.
            produce.append(" ) ");
            node = getWhereMyNode();
            try{
                if(node.type!=32)throw new EJBQLException(") expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
        }
    }

    //得到当前Where句型的当前值
    private MyNode getWhereMyNode(){
        // Same cursor rule as the other slices. getWherePathType saves and restores wIndex around
        // its own reads.
        if(wIndex>=wNode.length){
            wIndex++;
            return null;
        }
        return wNode[wIndex++];
    }
    
    //查看where部分的当前值，不移动索引
    private MyNode peekWhereMyNode(){
        if(wIndex>=wNode.length){
            return null;
        }
        return wNode[wIndex];
    }
    
    //后退一个位置
    private void backWhereMyNode(){
        wIndex--;
    }
    
    //跳过当前值
    private void ignoreWhereMyNode(){
        wIndex++;
    }

    //计算某类型的词第一次出现的位置
    private int getWhereNodeFirstAppear(int type){
        // Returns the absolute index in wNode of the first token of the given type at or after the
        // cursor, or wNode.length when there is none.
        int i;
        for(i=wIndex;i<wNode.length && wNode[i].type!=type;i++);
        return i;
    }
    
    private int getWhereCompareFirstAppear(){
        int i;
        // Same scan, stopping at any token that EJBQLKeyWord.isComparisionOperator accepts.
        for(i=wIndex;i<wNode.length && !EJBQLKeyWord.isComparisionOperator(wNode[i].type);i++);
        return i;
    }

    /**
     * Parses "ORDER BY item {, item}" into oStringBuffer, with items joined by ",". Items may also
     * extend the select list, which is why program() calls this after computing the null guards.
     * The final read past the end is undone by the step back.
     */
    private void order(){
        //指令移动
        oIndex=0;
        //检查语句正确性
        MyNode node = getOrderMyNode();
        try{
            if(node==null || node.type!=27)throw new EJBQLException("key word ORDER expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        //检查语句正确性
        node = getOrderMyNode();
        try{
            if(node==null || node.type!=28)throw new EJBQLException("key word BY expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        //OrderItem翻译
        orderItem();
        
        //判断后续是否还有item
        node = getOrderMyNode();
        // The loop runs until the slice is used up. Each token between items is expected to be a
        // comma.
        while(node!=null){
            try{
                if(node.type!=43)throw new EJBQLException("comma needed here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }
            oStringBuffer.append(",");
            orderItem();
            node = getOrderMyNode();
        }
        backOrderMyNode();
    }
    
    /**
     * ASC and DESC (types 29 and 30) are optional. The token read to test for them is given back
     * when it is neither.
     */
    private void orderItem(){
        //翻译order中cmp指令路径
        cmpOrderPathExpression();

        //判断是否是ASC/DESC关键字
        MyNode node = getOrderMyNode();
        if(node!=null && node.type==29){
            oStringBuffer.append(" ASC ");
        }else if(node!=null && node.type==30){
            oStringBuffer.append(" DESC ");
        }else{
            backOrderMyNode();
        }
    }

    /**
     * Translates one ORDER BY path that ends on a CMP field. For a field of a declared identifier,
     * such as o.name, it uses "o.NAME" and adds it to the select list unless the query already
     * selects that same CMP. For a path through CMRs no join is built: the column is taken from
     * selectSymble, the alias the SELECT ended on.
     */
    private void cmpOrderPathExpression(){
        MyNode node = getOrderMyNode();
        EJBQLSymble sym;
        StringBuffer produce = new StringBuffer("");
        Collection col = new ArrayList();
        
        //判定标识符关键字
        try{
            if(node.type!=45)throw new EJBQLException("id expected here but the word is "+node.content);
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        sym = symbleTable.findSymbleBySymbleName(node.content);
        try{
            if(sym==null)throw new EJBQLException(""+node.content+" is not a id been identified");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        //father为起始标识符
        //从标识符进入查看后续情况
        CMPBeanMetaData father = sym.fatherMetaData;
        CMPBeanMetaData son = null;
        
        //判定后面是否是点号
        try{
            if(peekOrderMyNode().type!=42)throw new EJBQLException("point expected here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        while(peekOrderMyNode().type==42){
            ignoreOrderMyNode();
            col.add(father);
            
            node = getOrderMyNode();
            
            try{
                if(node.type!=45)throw new EJBQLException("id expected here");
            }catch(EJBQLException e){
                e.printStackTrace();
            }

            son = father.findSingleCmrByName(node.content);
            if(son==null){
                break;
            }
            father = son;
        }
        try{
            if(son == father)throw new EJBQLException("single cmr should not needed here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }

        CMPBeanMetaData.CmpStru cmp = father.findSingleCmpByName(node.content);
        try{
            if(cmp==null)throw new EJBQLException("No expected word "+node.content+" here");
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        // father still equals the identifier's metadata only when no CMR step was taken.
        if(father==sym.fatherMetaData){
            produce.append(""+sym.symbleName+"."+cmp.dbName);
            // The column is added to the select list unless the SELECT is a single CMP on the same
            // alias whose field name matches the column name.
            if(!selectCmp || selectSymble.symbleName.compareTo(sym.symbleName)!=0 || selectCmpString.compareTo(cmp.dbName)!=0){
                //如果相同就没必要在进行扩展
                sStringBuffer.append(","+produce);
            }
        }else{
            EJBQLSymble last = new EJBQLSymble();
            last = selectSymble;
            // A CMP select gets no extra select column. For an object select the key columns are
            // already selected, so only a non-key sort column is appended: with key ID and sort
            // column NAME this appends ",A.NAME".
            if(selectCmp){
                produce.append(""+last.symbleName+"."+cmp.dbName);
            }else{
                produce.append(""+last.symbleName+"."+cmp.dbName);
                CMPBeanMetaData.KeyStru[] keyArray = (CMPBeanMetaData.KeyStru[])last.fatherMetaData.key_field.toArray(new CMPBeanMetaData.KeyStru[0]);
                int i=0;
                while(i<keyArray.length && keyArray[i].dbname.compareTo(cmp.dbName)!=0){
                    i++;
                }
                //排序字段不是主键时才加入select项
                if(i==keyArray.length){
                    sStringBuffer.append(","+last.symbleName+"."+cmp.dbName);
                }
            }
        }
        oStringBuffer.append(produce);
    }

    //得到当前ORDER句型当前值
    private MyNode getOrderMyNode(){
        // Same cursor rule as the other slices. order() relies on the advance past the end when it
        // steps back after its final null read.
        if(oIndex>=oNode.length){
            oIndex++;
            return null;
        }
        return oNode[oIndex++];
    }

    //查看order部分的当前值，不移动索引
    private MyNode peekOrderMyNode(){
        if(oIndex>=oNode.length){
            return null;
        }
        return oNode[oIndex];
    }
    
    //将当前值后退一个字符
    private void backOrderMyNode(){
        oIndex--;
    }

    //跳过当前值
    private void ignoreOrderMyNode(){
        oIndex++;
    }
    
    /**
     * Turns a path chain [s0, s1, ..., sn] into join conditions by pairing each element with the
     * next. For [o, customer, address] it writes join(o, customer) AND join(customer, address),
     * and the aliases go into newTable. The chain must hold at least one element; with exactly
     * one, no condition is written. last receives the final element's metadata, alias, table and
     * CMR name.
     */
    private void handleChain(Collection chain, EJBQLSymble last, StringBuffer addCondition, EJBQLSymbleTable newTable){
        Iterator i = chain.iterator();
        EJBQLSymble pre;

        EJBQLSymble la = (EJBQLSymble)i.next();
        while(i.hasNext()){
            pre = la;
            la = (EJBQLSymble)i.next();
            addCondition.append(handleRelationWith2Symble(pre, la, newTable));
            if(i.hasNext()){
                addCondition.append(" AND ");
            }
        }
        last.fatherMetaData = la.fatherMetaData;
        last.symbleName = la.symbleName;
        last.tableName = la.tableName;
        last.cmrName = la.cmrName;
    }

    /**
     * Builds the join between symbol a and the target b of a's CMR. The name from
     * a.getCMRTableName(b.cmrName) picks one of three layouts. If it equals a's alias, a's columns
     * reference b's keys. If it equals b's alias, b's columns reference a's keys. Otherwise a link
     * table gets its own generated alias and is joined to both. b gets a generated alias when it
     * has none, and b plus any link table are added to newTable.
     */
    private String handleRelationWith2Symble(EJBQLSymble symblea, EJBQLSymble symbleb, EJBQLSymbleTable newTable){
        //对符号表相应的请求做一下处理然后将结果返回，不考虑效率，仅仅是注重生成代码的正确性
        CMPBeanMetaData b = symbleb.fatherMetaData;
        CMPBeanMetaData a = symblea.fatherMetaData;
        String abtable = a.getCMRTableName(symbleb.cmrName);
        try{
            if(abtable==null)throw new EJBQLException("no relation with "+a.getEjbName()+" and "+b.getEjbName());
        }catch(EJBQLException e){
            e.printStackTrace();
        }
        Iterator i;
        // back collects "x = y AND " pieces. The return cuts its last five characters, removing
        // the final " AND ", so at least one key field is expected.
        String back = "";
        if(abtable.equals(symblea.symbleName)){
            symbleb.tableName = b.getTableName();
            if(symbleb.symbleName==null){
                symbleb.symbleName = EJBQLName.getNewName();
            }
            newTable.addSymble(symbleb);
            i = b.getKeyFields().iterator();
            while(i.hasNext()){
                CMPBeanMetaData.KeyStru key = (CMPBeanMetaData.KeyStru)i.next();
                // For each key of b, the column that getKeyFieldDBName names with true is taken on
                // a's alias and equated with that key. A key ID gives pieces like "o.REFCOL = A.ID
                // AND ".
                String refDBName = CMPBeanMetaData.getKeyFieldDBName(a.getEjbName(), symbleb.cmrName, key, true);
                back+=symblea.symbleName+"."+refDBName+" = "+symbleb.symbleName+"."+key.dbname+" AND ";
            }
            //a是右边，那么就要在symbleb中拿左边相连的右边的字段名称
            
        }else if(abtable.equals(symbleb.symbleName)){
            symbleb.tableName = b.getTableName();
            if(symbleb.symbleName==null){
                symbleb.symbleName = EJBQLName.getNewName();
            }
            newTable.addSymble(symbleb);
            i = a.getKeyFields().iterator();
            while(i.hasNext()){
                CMPBeanMetaData.KeyStru key = (CMPBeanMetaData.KeyStru)i.next();
                String refDBName = CMPBeanMetaData.getKeyFieldDBName(a.getEjbName(), symbleb.cmrName, key, false);
                back+=symbleb.symbleName+"."+refDBName+" = "+symblea.symbleName+"."+key.dbname+" AND ";
            }
            //a是左边，那么就要在symbleb中拿右边相连的左边的字段名称
        }else{
            // Link-table case: a's keys match the link columns named with false, and b's keys
            // match those named with true. This gives conditions like "L.X = o.ID AND L.Y = B.ID",
            // where L is the link table's new alias.
            EJBQLSymble mid = new EJBQLSymble();
            mid.tableName = abtable;
            mid.symbleName = EJBQLName.getNewName();
            symbleb.tableName = b.getTableName();
            if(symbleb.symbleName==null){
                symbleb.symbleName = EJBQLName.getNewName();
            }
            newTable.addSymble(symbleb);
            newTable.addSymble(mid);
            i = a.getKeyFields().iterator();
            while(i.hasNext()){
                CMPBeanMetaData.KeyStru key = (CMPBeanMetaData.KeyStru)i.next();
                String refDBName = CMPBeanMetaData.getKeyFieldDBName(a.getEjbName(), symbleb.cmrName, key, false);
                back+=mid.symbleName+"."+refDBName+" = "+symblea.symbleName+"."+key.dbname+" AND ";
            }
            i = b.getKeyFields().iterator();
            while(i.hasNext()){
                CMPBeanMetaData.KeyStru key = (CMPBeanMetaData.KeyStru)i.next();
                String refDBName = CMPBeanMetaData.getKeyFieldDBName(a.getEjbName(), symbleb.cmrName, key, true);
                back+=mid.symbleName+"."+refDBName+" = "+symbleb.symbleName+"."+key.dbname+" AND ";
            }
            //在中间表拿a的key和b相连
        }
        //除去尾端的AND
        return back.substring(0,back.length()-1-4);
    }
    
    /**
     * Writes the key columns of sym's bean under its alias, comma separated, such as
     * "A.ID,A.TYPE". It returns the key count, which memberExpression uses to size the left side.
     */
    private int handleMemberOf(EJBQLSymble sym, StringBuffer buffer){
        CMPBeanMetaData.KeyStru[] keyArray = (CMPBeanMetaData.KeyStru[])sym.fatherMetaData.key_field.toArray(new CMPBeanMetaData.KeyStru[0]);
        buffer.append(""+sym.symbleName+"."+keyArray[0].dbname);
        for(int i=1;i<keyArray.length;i++){
            buffer.append(","+sym.symbleName+"."+keyArray[i].dbname);
        }
        return keyArray.length;
    }
    
    /**
     * Equality of two entity values by key columns, ANDed in the order of first's key fields. A
     * null second stands for an input parameter and yields one "= ?" per key. Different metadata
     * objects give the constant " FALSE ".
     */
    private void handleEntityBeanEqual(EJBQLSymble first, EJBQLSymble second, StringBuffer buffer){
        CMPBeanMetaData.KeyStru[] keyArray = (CMPBeanMetaData.KeyStru[])first.fatherMetaData.key_field.toArray(new CMPBeanMetaData.KeyStru[0]);
        if(second==null){
            buffer.append(""+first.symbleName+'.'+keyArray[0].dbname+" = ? ");
            for(int i=1;i<keyArray.length;i++){
                buffer.append(" AND "+first.symbleName+'.'+keyArray[i].dbname+" = ? ");
            }
        }else {
            if(first.fatherMetaData!=second.fatherMetaData){
                //两者不同，肯定不等
                buffer.append(" FALSE ");
            }else{
                buffer.append(""+first.symbleName+'.'+keyArray[0].dbname+" = "+second.symbleName+'.'+keyArray[0].dbname);
                for(int i=1;i<keyArray.length;i++){
                    buffer.append(" AND "+first.symbleName+'.'+keyArray[i].dbname+" = "+second.symbleName+'.'+keyArray[i].dbname);
                }
            }
        }
    }
    
    /**
     * Numeric primitives, their wrappers and BigDecimal. Char and Character are classed as strings
     * by the callers, which also put Timestamp and Object into the numeric class.
     */
    private boolean isArithmatic(String src){
        return       src.equals(INT) || src.equals(LONG) || src.equals(FLOAT) ||
            src.equals(BYTE) || src.equals(DOUBLE) || src.equals(SHORT) ||
            src.equals(JINT) || src.equals(JLONG) || src.equals(JFLOAT) ||
            src.equals(JBYTE) || src.equals(JDOUBLE) || src.equals(JSHORT) ||
            src.equals(JBIGDEC);
    }
     
    /**
     * Builds "col IS NOT NULL AND col IS NOT NULL ..." for every comma-separated select item. It
     * uses the list as it stands before ORDER BY adds columns and before " SELECT " is inserted. A
     * leading DISTINCT is skipped by starting eight characters after it. Trace: " DISTINCT
     * o.ID,o.TYPE" gives " o.ID IS NOT NULL  AND o.TYPE IS NOT NULL ".
     */
    private void getWhereNullJudgePre(){
        //首先获取select项，然后用逗号分割得到后续项目
            String text = new String(sStringBuffer);
            int appear = text.indexOf(",");
            int distinctAppear = text.indexOf("DISTINCT");
            if(distinctAppear==-1)distinctAppear=0;
            else distinctAppear+=8;
            if(appear==-1)appear = sStringBuffer.length();
            nullJudgeBuffer.append(sStringBuffer.substring(distinctAppear, appear));
        nullJudgeBuffer.append(" IS NOT NULL ");
            int before = appear;
            // Each pass starts just after the previous comma. When there is no further comma, the
            // item runs to the end of the buffer.
            while(appear<sStringBuffer.length()){
                    nullJudgeBuffer.append(" AND ");
                    before = appear + 1;
                    text = new String(sStringBuffer);
                    appear = text.indexOf(",",before);
                    if(appear==-1)appear=sStringBuffer.length();
                    nullJudgeBuffer.append(sStringBuffer.substring(before, appear));
                    nullJudgeBuffer.append(" IS NOT NULL ");
            }
    }

    /**
     * Declared as an inner class so its message can name the bean, class, method and query of the
     * translation in progress. Every instance is caught inside this class and only printed.
     */
    private class EJBQLException extends Exception{
        public EJBQLException(String message){
            super("Bean name:["+beanName+"]\n"+
                    "Class name:["+className+"]\n"+
                    "Method name:["+methodName+"]\n"+
                    "EJBQL content:["+EJBQLStr+"]\n"+
                    "EJBQLException reason:["+message+"]");
        }
    }

    /**
     * Returns the list filled by the last ejbql2sql call itself, not a copy. It holds one list of
     * parameter numbers per query: find queries first, then select queries.
     */
    public Collection getInputParaSeq() {
        return inputParaSeq;
    }
}

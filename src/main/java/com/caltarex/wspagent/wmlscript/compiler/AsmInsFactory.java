/*
 * Hands out AsmIns instruction objects from a preallocated pool, filling in the line, type and
 * operand fields each instruction kind needs. Once the pool is used up, each call allocates a new
 * object, and reset never reclaims those. The free index is shared state: every asm_ method
 * advances it, and reset clears the used slots and rewinds it so the same objects serve later
 * calls. Instructions handed out before a reset must not be kept, since their slots will be
 * reused.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class AsmInsFactory {

  private static final int DEFAULT_ASM_FACTORY_SIZE = 64;
  
  protected AsmInsFactory(int size) {
    // A size of zero sends every request to the fallback allocation.
    pool = new AsmIns[size];
    for(int i = 0; i < size; i++) {
      pool[i] = new AsmIns();
    }
    free = 0;
  }
  
  protected AsmInsFactory() {
    pool = new AsmIns[DEFAULT_ASM_FACTORY_SIZE];
    for(int i = 0; i < DEFAULT_ASM_FACTORY_SIZE; i++) {
      pool[i] = new AsmIns();
    }
    free = 0;
  }

  protected AsmIns asm_ins(int line, int type) {
    if(free < pool.length) {
      // Only line and type are written here, so u1, u2, args and label keep whatever the slot
      // held, which is zero or null after a reset.
      pool[free].line = line;
      pool[free].type = type;
      return pool[free++];
    }
    return new AsmIns(line, type);
  }

  protected AsmIns asm_ins(int line, int type, int u1) {
    if(free < pool.length) {
      pool[free].line = line;
      pool[free].type = type;
      pool[free].u1 = u1;
      return pool[free++];
    }
    return new AsmIns(line, type, u1);
  }

  protected AsmIns asm_load_const(int line, int u1) {
    if(free < pool.length) {
      pool[free].line = line;
      pool[free].type = AsmIns.LOAD_CONST;
      pool[free].u1 = u1;
      return pool[free++];
    }
    return new AsmIns(line, AsmIns.LOAD_CONST, u1);
  }

  protected AsmIns asm_variable(int line, int type, int u1) {
    if(free < pool.length) {
      pool[free].line = line;
      pool[free].type = type;
      pool[free].u1 = u1;
      return pool[free++];
    }
    return new AsmIns(line, type, u1);
  }

  protected AsmIns asm_label(int line, int u1) {
    if(free < pool.length) {
      pool[free].line = line;
      pool[free].type = AsmIns.LABEL;
      pool[free].u1 = u1;
      return pool[free++];
    }
    return new AsmIns(line, AsmIns.LABEL, u1);
  }

  protected AsmIns asm_branch(int line, int type, AsmIns label) {
    if(free < pool.length) {
      pool[free].line = line;
      pool[free].type = type;
      pool[free].label = label;
      // A label's u2 counts the branches that target it, so two branches to one label leave u2 at
      // 2.
      pool[free].label.u2++;
      return pool[free++];
    }
    AsmIns ins = new AsmIns(line, type);
    ins.label = label;
    ins.label.u2++;
    return ins;
  }
  
  protected AsmIns asm_call(int line,  int u1) {
    if(free < pool.length) {
      pool[free].line = line;
      pool[free].type = AsmIns.CALL;
      pool[free].u1 = u1;
      return pool[free++];
    }
    AsmIns ins = new AsmIns(line, AsmIns.CALL);
    ins.u1 = u1;
    return ins;      
  }

  protected AsmIns asm_call_lib(int line,  int u1, int u2) {
    if(free < pool.length) {
      pool[free].line = line;
      pool[free].type = AsmIns.CALL_LIB;
      pool[free].u1 = u1;
      pool[free].u2 = u2;
      return pool[free++];
    }
    AsmIns ins = new AsmIns(line, AsmIns.CALL_LIB);
    ins.u1 = u1;
    ins.u2 = u2;
    return ins;      
  }

  protected AsmIns asm_call_url(int line,  int u1, int u2, int args) {
    if(free < pool.length) {
      pool[free].line = line;
      pool[free].type = AsmIns.CALL_URL;
      pool[free].u1 = u1;
      pool[free].u2 = u2;
      pool[free].args = args;
      return pool[free++];
    }
    AsmIns ins = new AsmIns(line, AsmIns.CALL_URL);
    ins.u1 = u1;
    ins.u2 = u2;
    ins.args = args;
    return ins;
  }
 
  protected void reset() {
    // Only slots below free were handed out, so only they need clearing. Line and type are skipped
    // because every asm_ method overwrites them.
    for(int i = 0; i < free; i++) {
      pool[i].offset = 0;
      pool[i].args = 0;
      pool[i].u1 = 0;
      pool[i].u2 = 0;
      pool[i].label = null;
      pool[i].prev = pool[i].next = null;
    }
    free = 0;
  }

  protected AsmIns[] pool;
  /**
   * Index of the next unused pool slot, from 0 up to pool.length, where it means the pool is
   * exhausted.
   */
  protected int free;
}

// Stand-in for the Norverio performance service: a service's record.
package cn.com.norverio.performance.config;

public class ServiceConfig {
  private final int id;
  private String name;
  private int statisticInterval;
  private final String parentIds;

  public ServiceConfig(int id, String name, int statisticInterval, String parentIds) {
    this.id = id;
    this.name = name;
    this.statisticInterval = statisticInterval;
    this.parentIds = parentIds;
  }

  public int getId() { return id; }
  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public int getStatisticInterval() { return statisticInterval; }
  public void setStatisticInterval(int i) { statisticInterval = i; }

  public String toString() {
    return "ServiceConfig[id=" + id + ", name=" + name + ", statisticInterval=" + statisticInterval + ", parentIds=" + parentIds + "]";
  }
}

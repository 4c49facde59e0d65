/*
 * Finds the closed faces of a graph of points and undirected edges. addPoint gives each point a
 * TreeNode whose code is its index. addEdge links two registered points both ways and records each
 * direction in visitedEdges as "1"; both endpoints must be added first, or it returns false.
 * buildPolygons prunes dead-end chains and traces loops from each unmarked node. It keeps the
 * loops with negative signed area, then drops any polygon that contains another.
 */
package com.teltedor.measure.geometry;

import com.teltedor.measure.model.PointF;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomGraph {
    public ArrayList<PointF> points = new ArrayList<>();
    public ArrayList<TreeNode> nodes = new ArrayList<>();
    /**
     * "1" marks a directed edge that is still free for tracing; "0" marks one that a traced face
     * has used.
     */
    public HashMap<String, String> visitedEdges = new HashMap<>();

    public ArrayList<Polygon> polygons = new ArrayList<>();

    public RoomGraph() {

    }

    /**
     * Keys are directed, so 3-12 and 12-3 differ; the dash keeps pairs such as 1,23 and 12,3
     * apart.
     */
    private String edgeKey(int p1, int p2) {
        return "" + p1 + "-" + p2;
    }

    private boolean isEdgeMarked(String edge) {
        String value = visitedEdges.get(edge);
        if(value == null)
            return false;
        if(value.equals("1"))
            return true;
        return false;
    }

    // 增加一条无向边，由输入的两点确定
    public boolean addEdge(PointF a, PointF b) {
        int indexA = indexOfPoint(a);
        int indexB = indexOfPoint(b);

        // Points are matched by equals. Unknown points and self-loops are rejected, and the key
        // checks below stop a repeated edge from being added twice.
        if(indexA == -1 || indexB == -1 || indexA == indexB)
            return false;

        // Edge: A->B
        String edge = edgeKey(indexA, indexB);
        if(!isEdgeMarked(edge)) {
            nodes.get(indexA).children.add(nodes.get(indexB));
            visitedEdges.put(edge, "1");
        }

        // Edge: B->A
        edge = edgeKey(indexB, indexA);
        if(!isEdgeMarked(edge)) {
            nodes.get(indexB).children.add(nodes.get(indexA));
            visitedEdges.put(edge, "1");
        }
        return true;
    }

    /*
        返回当前的输入点当中，指定点所在的下标
     */
    private int indexOfPoint(PointF point) {
        for(int i = 0; i < points.size(); i ++) {
            if(points.get(i).equals(point))
                return i;
        }
        return -1;
    }

    private int indexOfNeighbor(TreeNode node, TreeNode parent) {
        for(int i = 0; i < parent.children.size(); i ++) {
            if(parent.children.get(i).matchesShape(node))
                return i;
        }
        return -1;
    }

    // 遍历指定的树节点所围成的可能多边形面
    private void traceFace(TreeNode face) {
        TreeNode nextNode = new TreeNode();
        TreeNode currentNode = new TreeNode();
        Vector2 vectorAB = new Vector2(0, 0);

        // 遍历树节点的所有连接线上点，找出图形闭合的情况
        for(int index = 0; index < face.children.size(); index ++) {
            currentNode = face.children.get(index);
            currentNode.parent = face;

            // Each walk starts on one edge out of face and follows edges still marked "1" until it
            // reaches face again.
            while(isEdgeMarked(edgeKey(currentNode.parent.code, currentNode.code)) && face.code != currentNode.code) {
                nextNode = new TreeNode();
                PointF a = points.get(currentNode.parent.code);
                PointF b = points.get(currentNode.code);
                vectorAB = new Vector2(b.x - a.x, b.y - a.y);

                // Among the neighbours other than the one just left, picks the one with the
                // smallest angle in [0, 2π) from the incoming direction to the vector from that
                // neighbour back to the current node; a marked current node offers no choice.
                float minAngle = 9999;
                for(int i = 0; i < currentNode.children.size(); i ++) {
                    TreeNode c = currentNode.children.get(i);

                    if (c.code == currentNode.parent.code)
                        continue;

                    if (currentNode.marked == true)
                        break;

                    PointF p = points.get(currentNode.code);
                    PointF q = points.get(c.code);
                    float angle = vectorAB.signedAngle(new Vector2(p.x - q.x, p.y - q.y));

                    // 负角度变正角度
                    if (angle < 0) {
                        // For example -π/2 becomes 3π/2, so every candidate is ranked on one
                        // scale.
                        angle += Math.PI * 2;
                    }

                    if (angle < minAngle) {
                        minAngle = angle;
                        nextNode = c;
                    }
                }

                // Stops if no neighbour was chosen, or if the choice already has a parent and so
                // lies on the path already.
                if (nextNode == null || nextNode.code == -1)
                    break;

                if (nextNode.parent != null)
                    break;

                nextNode.parent = currentNode;
                currentNode = nextNode;
            }


            if (currentNode.code == face.code) {
                TreeNode newCurrentNode = currentNode;
                Polygon polygon = new Polygon();

                while (true) {
                    polygon.addPoint(points.get(newCurrentNode.code), true);

                    if (newCurrentNode.parent.code == face.code || newCurrentNode.parent == null || newCurrentNode.parent.code == -1)
                        break;

                    newCurrentNode = newCurrentNode.parent;
                }

                // Only loops of three or more points with negative signed area are kept, so one
                // winding direction survives.
                if (polygon.points.size() >= 3 && polygon.signedArea() < 0)
                    polygons.add(polygon);

                newCurrentNode = currentNode;

                // Setting the loop's edges to "0" ends later walks over them, so each edge
                // direction closes at most one face.
                while (true) {
                    String edge = edgeKey(newCurrentNode.parent.code, newCurrentNode.code);
                    if (visitedEdges.containsKey(edge))
                        visitedEdges.put(edge, "0");

                    if (newCurrentNode.parent.code == face.code || newCurrentNode.parent == null || newCurrentNode.parent.code == -1)
                        break;

                    newCurrentNode = newCurrentNode.parent;
                }
            }

            nextNode = new TreeNode();
            nextNode = currentNode;

            // Clears the parent links along the walked path, so the next walk does not stop on
            // stale parents.
            while (nextNode != null && nextNode.code != -1) {
                if (nextNode.parent.code == face.code) {
                    nextNode.parent = new TreeNode();
                    nextNode.parent = null;
                    break;
                }

                currentNode = nextNode;
                nextNode = currentNode.parent;

                currentNode.parent = new TreeNode();

                currentNode.parent = null;
            }
        }

        face.marked = true;
    }

    public void removeDanglingNode(TreeNode parent) {
        // A node with one edge can't lie on a loop, so it is unlinked from its neighbour and
        // marked, and the neighbour is checked next. For a tail A-B-C hanging off a loop at C, A
        // and then B are removed, and C stops the recursion because it still has its loop edges.
        int edges = parent.children.size();
        if(edges == 0) return;

        if(edges == 1) {
            TreeNode child = parent.children.get(0);
            int index = indexOfNeighbor(parent, child);
            if(index != -1) {
                child.children.remove(index);
            }
            parent.children.clear();
            parent.marked = true;
            removeDanglingNode(child);
        }
    }

    // 增加或删除一个点
    public void addPoint(PointF point) {
        points.add(point);
        if(nodes.size() >= points.size()) {
            nodes.remove(points.size()-1);
            return;
        }

        // The code equals the point's index in points, which traceFace uses for coordinates and
        // edge keys.
        TreeNode node = new TreeNode(points.size() - 1);
        nodes.add(node);
    }

    // 开始构建面
    public void buildPolygons() {
        // 删除所有悬点
        for(int i = 0; i < nodes.size(); i ++) {
            removeDanglingNode(nodes.get(i));
        }

        // 开始遍历面
        for(int i = 0; i < nodes.size(); i ++) {
            TreeNode node = nodes.get(i);
            if(!node.marked) {
                traceFace(node);
            }
        }

        // 排除异常的面
        ArrayList<Integer> indexes = new ArrayList<>();
        // A polygon is dropped when containsAll holds against any other polygon; repeated indexes
        // do no harm to the contains check below.
        for(int i = 0; i < polygons.size(); i ++) {
            Polygon polyA = polygons.get(i);
            for(int j = 0; j < polygons.size(); j ++) {
                if(i == j) continue;

                Polygon polyB = polygons.get(j);
                if(polyA.containsAll(polyB)) {
                    indexes.add(i);
                }
            }
        }

        // 从后往前按下标删除，避免下标错位
        for(int i = polygons.size() - 1; i >= 0; i --) {
            if(indexes.contains(i))
                polygons.remove(i);
        }
    }
}
